package com.dravorio.tsum.toy.ads;

import android.content.Context;

import com.fw.basemodules.track.model.AdLogEntity;
import com.dravorio.tsum.toy.analytics.AnalyticsHelper;

public class TrackAdUtils {
    /** The SDK's ad logs go to the app's analytics. */
    public static void sendLog(Context context, AdLogEntity entity) {
        AnalyticsHelper.getInstance(context).sendEvent("ad_log", entity.action, String.valueOf(entity.adType));
    }
}
