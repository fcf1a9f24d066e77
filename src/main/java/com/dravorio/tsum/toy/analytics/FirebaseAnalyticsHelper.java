/*
 * Sends events to Firebase Analytics through one lazily made instance bound to the application
 * context. A string value becomes a "value" parameter. Notification events add a "type" parameter
 * to a copy of the given bundle.
 */
package com.dravorio.tsum.toy.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsHelper {
    private static FirebaseAnalyticsHelper sInstance;
    private final FirebaseAnalytics mAnalytics;

    private FirebaseAnalyticsHelper(Context context) {
        mAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized FirebaseAnalyticsHelper getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the singleton holds no reference to the
            // caller's context.
            sInstance = new FirebaseAnalyticsHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /** An empty value sends the event without parameters. */
    public void sendEvent(String event, String value) {
        Bundle params = new Bundle();
        if (value != null && !value.isEmpty()) {
            params.putString("value", value);
        }
        sendEvent(event, params);
    }

    public void sendEvent(String event, Bundle params) {
        mAnalytics.logEvent(event, params);
    }

    public void sendNotifyEvent(String event, String type, Bundle params) {
        // Copying leaves the caller's bundle untouched; a "type" key already in it is overwritten.
        Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        bundle.putString("type", type);
        sendEvent(event, bundle);
    }

    /** Sent only once getInstance has made the instance. */
    public static void sendAdClickEvent(int adType) {
        if (sInstance != null) {
            sInstance.sendEvent("ad_click", String.valueOf(adType));
        }
    }
}
