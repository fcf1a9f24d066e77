// Stand-in for the SDK's app info store: install facts from PackageManager and prefs.
package com.fw.basemodules.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class AppInfoStore {
    private final Context mContext;

    private AppInfoStore(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AppInfoStore getInstance(Context context) {
        return new AppInfoStore(context);
    }

    static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The version name first seen, kept. */
    public String getInstallVersion() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String v = sp.getString("install_version", null);
        if (v == null) {
            v = packageInfo(mContext).versionName;
            sp.edit().putString("install_version", v).apply();
        }
        return v;
    }

    public long getFirstInstallTime() {
        return packageInfo(mContext).firstInstallTime;
    }

    public long getLastUpdateTime() {
        return packageInfo(mContext).lastUpdateTime;
    }

    /** The advertising id kept under "advertising_id", "" when none. */
    public String getAdvertisingId() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("advertising_id", "");
    }
}
