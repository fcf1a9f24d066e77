/*
 * Builds the base-module configuration from SdkConstants and routes its ad-log and event callbacks
 * to the app's tracking and analytics helpers. It then registers an ad loader backed by
 * AdSourceProvider and starts ModuleManager with that configuration. init does all of this in one
 * call, and the object keeps only the context given to its constructor.
 */
package com.dravorio.tsum.toy.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fw.basemodules.BaseConfig;
import com.fw.basemodules.ModuleManager;
import com.fw.basemodules.ad.loader.AdLoaderConfig;
import com.fw.basemodules.ad.loader.AdLoaderRegistry;
import com.fw.basemodules.track.model.AdLogEntity;
import com.dravorio.tsum.toy.ads.TrackAdUtils;
import com.dravorio.tsum.toy.adsource.AdSourceProvider;
import com.dravorio.tsum.toy.analytics.AnalyticsHelper;
import com.dravorio.tsum.toy.analytics.FirebaseAnalyticsHelper;

/**
 * Configures and initializes the base modules.
 */
public class AdSdkInitializer {

    /**
     * Held for the listener callbacks created in init, which use it whenever they fire after init
     * has returned.
     */
    private Context context;

    public AdSdkInitializer(Context context) {
        this.context = context;
    }

    public void init() {
        // The cache limit here is 50 × 1024 × 1024 = 52,428,800 bytes, unlike FileCache's default
        // of 50 × 1000 × 1000 = 50,000,000. The report URL and the backup URL are built from the
        // same baseUrl and reportPath. The first read of SdkConstants here runs its static
        // decoding.
        BaseConfig config = new BaseConfig()
                .setProductId(SdkConstants.productId)
                .setBaseUrl(SdkConstants.BASE_URL)
                .setStatUrl(SdkConstants.statUrl)
                .setMaxCacheSize(50 * 1024 * 1024L)
                .setAdServerUrl(SdkConstants.adServerUrl)
                .setAuthId(SdkConstants.authId)
                .setAuthKey(SdkConstants.authKey)
                .setUpdateUrl(SdkConstants.updateUrl)
                .setConfigUrl(SdkConstants.configUrl)
                .putExtra(SdkConstants.extraKey, "203")
                .addReportUrl(SdkConstants.baseUrl, SdkConstants.reportPath)
                .addBackupUrl(SdkConstants.baseUrl, SdkConstants.reportPath)
                .setTrackingKey("YOUR_TRACKING_KEY");

        config.setAdLogListener(new BaseConfig.AdLogListener() {
            @Override
            public void onAdLog(AdLogEntity entity) {
                TrackAdUtils.sendLog(context, entity);
            }
        });

        config.setEventListener(new BaseConfig.EventListener() {
            @Override
            public void onEvent(String category, String action, String label) {
                AnalyticsHelper.sendEvents(category, action, label);
            }

            // Custom events are dropped. Plain events go to AnalyticsHelper, and bundle events
            // reach FirebaseAnalyticsHelper only when the event name is non-empty.
            @Override
            public void onCustomEvent(String category, String action, String label) {
                // No-op
            }

            @Override
            public void onBundleEvent(String event, Bundle params) {
                if (!TextUtils.isEmpty(event)) {
                    FirebaseAnalyticsHelper.getInstance(context).sendEvent(event, params);
                }
            }
        });

        // The ad loader is registered with AdLoaderRegistry before ModuleManager.init runs with
        // the built config.
        AdLoaderConfig loaderConfig = new AdLoaderConfig(context, 1);
        loaderConfig.setProvider(new AdSourceProvider(context));
        AdLoaderRegistry.getInstance().register(loaderConfig);
        ModuleManager.getInstance(context).init(config);
    }
}
