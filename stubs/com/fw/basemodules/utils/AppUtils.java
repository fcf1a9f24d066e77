// Stand-in for the SDK's app utilities: kept id, app label, store page.
package com.fw.basemodules.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.UUID;

public class AppUtils {
    /** One id generated on first use and kept. */
    public static String getUuid(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String id = sp.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).apply();
        }
        return id;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The store app's page, or the web page when no store app is there. */
    public static void openGooglePlay(Context context, String pkg) {
        try {
            start(context, "market://details?id=" + pkg);
        } catch (ActivityNotFoundException e) {
            start(context, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    private static void start(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
