package com.dravorio.tsum.toy.ads;

import android.content.Context;

import com.fw.basemodules.ad.unit.AdLoader;
import com.fw.basemodules.ad.unit.item.AdItem;
import com.fw.basemodules.ad.unit.listener.AdListener;
import com.fw.basemodules.ad.unit.model.LoadedAd;
import com.dravorio.tsum.toy.adbridge.UnityAdBridge;
import com.dravorio.tsum.toy.analytics.AnalyticsHelper;

import org.json.JSONObject;

/**
 * Which ad types keep a spare ad in the SDK's AdCacheManager: 2, the one rewarded type that is not
 * loaded again when its video closes, and 15, the native slot cached ads are put back to.
 */
public class AdCachePolicy {
    private static final AdCachePolicy sInstance = new AdCachePolicy();
    private Context mContext;

    public static AdCachePolicy getInstance(Context context) {
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public boolean isEnabled(int adType) {
        return adType == 2 || adType == 15;
    }

    /** Loads a spare ad into the cache. Its load is not reported; its show is, like any ad's. */
    public void prefetch(final int adType) {
        AdLoader loader = new AdLoader(mContext, adType);
        loader.setListener(new AdListener() {
            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdDisplayed(AdItem adItem) {
            }

            @Override
            public void onAdClicked(AdItem adItem) {
                UnityAdBridge.onAdClicked(adType);
            }

            @Override
            public void onAdEvent(int code, String info, String extra) {
            }

            @Override
            public void onAdLoaded(AdItem adItem) {
            }

            @Override
            public void onAdReady(LoadedAd loadedAd) {
            }

            @Override
            public void onAdInfo(AdItem adItem, int code, JSONObject jsonObject) {
            }

            @Override
            public void onAdFailed(int errorCode) {
            }

            @Override
            public void onRewarded() {
                UnityAdBridge.onAdRewarded(adType);
            }

            @Override
            public void onAdClosed() {
                UnityAdBridge.onAdClosed(adType);
            }
        });
        loader.load();
    }

    public void recordShow(int adType) {
        AnalyticsHelper.sendEvents("ad_cache", "show", String.valueOf(adType));
    }
}
