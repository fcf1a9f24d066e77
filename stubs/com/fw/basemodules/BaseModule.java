// Stand-in for the ad/analytics/network SDK's module base: the app context set at init.
package com.fw.basemodules;

import android.content.Context;

public class BaseModule {
    static Context sContext;

    public static Context getContext() {
        return sContext;
    }
}
