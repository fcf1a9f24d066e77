// Stand-in for the SDK's install referrer store.
package com.fw.basemodules.referrer;

import android.content.Context;
import android.preference.PreferenceManager;

public class ReferrerUtil {
    /** The install referrer kept under "install_referrer", null when none arrived. */
    public static String getReferrer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("install_referrer", null);
    }
}
