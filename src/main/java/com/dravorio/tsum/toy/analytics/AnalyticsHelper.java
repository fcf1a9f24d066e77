package com.dravorio.tsum.toy.analytics;

import android.content.Context;
import android.util.Log;

/**
 * The app's event log: every event is written with android.util.Log under tag "Analytics".
 */
public class AnalyticsHelper {
    private static final AnalyticsHelper sInstance = new AnalyticsHelper();

    /** The user's test groups (JSON), sent by DeviceInfo as "tags". */
    public static String mUserGroupJson;

    public static AnalyticsHelper getInstance(Context context) {
        return sInstance;
    }

    public void sendEvent(String category, String action, String label) {
        sendEvents(category, action, label);
    }

    public static void sendEvents(String category, String action, String label) {
        Log.i("Analytics", "event " + category + "/" + action + "/" + label);
    }

    public static void sendRealTimeEvents(String category, String action, String label) {
        Log.i("Analytics", "realtime " + category + "/" + action + "/" + label);
    }
}
