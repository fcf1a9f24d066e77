// Stand-in for the SDK's module entry: the transfer-flow (cross-promotion) config it keeps.
package com.fw.basemodules;

import android.preference.PreferenceManager;

public class BaseModules {
    /** The config JSON kept under "transfer_flow_config" (null when none was received). */
    public static String getTransferFlowConfig() {
        return PreferenceManager.getDefaultSharedPreferences(BaseModule.getContext())
                .getString("transfer_flow_config", null);
    }
}
