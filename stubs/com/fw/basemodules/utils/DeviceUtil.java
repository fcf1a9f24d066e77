// Stand-in for the SDK's device utilities.
package com.fw.basemodules.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class DeviceUtil {
    public static String getDeviceId(Context context) {
        return AppUtils.getUuid(context);
    }

    public static String getVersionName(Context context) {
        return AppInfoStore.packageInfo(context).versionName;
    }

    /** No Play services here: the advertising id kept on the device. */
    public static String getGoogleAdId(Context context) {
        return AppInfoStore.getInstance(context).getAdvertisingId();
    }

    /** "WIFI", "MOBILE", ... or "" offline. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
