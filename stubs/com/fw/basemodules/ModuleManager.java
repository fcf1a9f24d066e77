// Stand-in for the SDK's module manager: holds the config given at init, and from then on keeps
// the user's last active time (seconds), recorded whenever an activity of the app pauses.
package com.fw.basemodules;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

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
        ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putLong("last_active_time", System.currentTimeMillis() / 1000).apply();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public BaseConfig getConfig() {
        return mConfig;
    }

    public String getPid() {
        return mConfig.productId;
    }
}
