package com.dravorio.tsum.toy.analytics;

import android.content.SharedPreferences;

import com.dravorio.tsum.toy.MyApplication;

public class AggregateAnalytics {

    /** Keeps the time of the first launch; later calls leave it. */
    public static void recordInstallTime() {
        SharedPreferences sp = MyApplication.Companion.getPreferences();
        if (sp.getLong("install_time", 0) == 0) {
            sp.edit().putLong("install_time", System.currentTimeMillis()).apply();
        }
    }

    /** Counts the impressions of each ad type across launches and logs the count. */
    public static void logAdImpression(int adType) {
        SharedPreferences sp = MyApplication.Companion.getPreferences();
        String key = "ad_impressions_" + adType;
        int count = sp.getInt(key, 0) + 1;
        sp.edit().putInt(key, count).apply();
        AnalyticsHelper.sendEvents("ad_impression", String.valueOf(adType), String.valueOf(count));
    }
}
