// Stand-in for the SDK's Google advertising id lookup.
package com.fw.basemodules.adid;

import android.content.Context;

public class AdIdProvider {
    /** {id, source}. There are no Play services here, so there is neither. */
    public static String[] getAdInfo(Context context) {
        return new String[]{"", ""};
    }
}
