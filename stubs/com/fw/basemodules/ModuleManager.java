// Stand-in for the SDK's module manager: holds the config given at init.
package com.fw.basemodules;

import android.content.Context;

public class ModuleManager {
    private static final ModuleManager sInstance = new ModuleManager();
    private Context mContext;
    private BaseConfig mConfig;

    public static ModuleManager getInstance(Context context) {
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void init(BaseConfig config) {
        BaseModule.sContext = mContext;
        mConfig = config;
    }

    public BaseConfig getConfig() {
        return mConfig;
    }

    public String getPid() {
        return mConfig.productId;
    }
}
