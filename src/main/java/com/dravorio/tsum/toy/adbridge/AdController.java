/*
 * Drives ad loading, showing and readiness checks for numeric ad types, and reports outcomes to
 * Unity through UnityAdBridge. loadAd marks a type in pendingAds and starts an AdLoader, or a
 * VideoAdLoader for rewarded types. Each listener clears that mark when its load ends, so a second
 * loadAd for a type already in flight does nothing. showAd chooses between a cached ad and a
 * direct show depending on whether AdCachePolicy is enabled for the type, and for rewarded types
 * it weighs the cache against RewardAds by CPM. loadAd, showAd, isLoaded and isReadyToShow all
 * return early when the network is unavailable.
 */
package com.dravorio.tsum.toy.adbridge;

import android.content.Context;
import android.view.ViewGroup;

import com.fw.basemodules.ad.mopub.base.common.util.DeviceUtils;
import com.fw.basemodules.ad.reward.RewardAdPool;
import com.fw.basemodules.ad.reward.RewardAds;
import com.fw.basemodules.ad.unit.AdCacheManager;
import com.fw.basemodules.ad.unit.AdLoader;
import com.fw.basemodules.ad.unit.item.AdItem;
import com.fw.basemodules.ad.unit.listener.AdListener;
import com.fw.basemodules.ad.unit.model.CachedAd;
import com.fw.basemodules.ad.unit.model.LoadedAd;
import com.fw.basemodules.ad.unit.model.NativeAd;
import com.fw.basemodules.ad.video.VideoAdLoader;
import com.dravorio.tsum.toy.MyApplication;
import com.dravorio.tsum.toy.ads.AdCachePolicy;
import com.dravorio.tsum.toy.analytics.AggregateAnalytics;
import com.dravorio.tsum.toy.analytics.FirebaseAnalyticsHelper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class AdController {
    /**
     * Ad types with a load in flight. A type is added just before load() and removed by the
     * listener's loaded, ready or failed callbacks. The copy-on-write set lets callbacks remove
     * entries without taking the lock that loadAd holds on it.
     */
    private static Set<Integer> pendingAds = new CopyOnWriteArraySet<>();

    /**
     * Does nothing when offline or when the type is already pending. Holding the pendingAds lock
     * across both the check and the add stops two concurrent calls from starting a load for the
     * same type.
     */
    public static void loadAd(final int adType) {
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            return;
        }
        synchronized (pendingAds) {
            if (!pendingAds.contains(adType)) {
            if(isRewardedType(adType)) {
                loadRewardedAd(adType);
            }else {
                AdLoader adUnit = new AdLoader(getContext(), adType);
                adUnit.setTimeout(30000);
                adUnit.setListener(new AdListener() {
                    @Override
                    public void onAdRequest() {

                    }

                    @Override
                    public void onAdDisplayed(AdItem adItem) {

                    }

                    // A click is forwarded to Unity and then logged. getInstance is called with
                    // the application context before the static sendAdClickEvent, and its return
                    // value is discarded.
                    @Override
                    public void onAdClicked(AdItem adItem) {
                        UnityAdBridge.onAdClicked(adType);
                        FirebaseAnalyticsHelper.getInstance(AdController.getContext());
                        FirebaseAnalyticsHelper.sendAdClickEvent(adType);
                    }

                    @Override
                    public void onAdEvent(int code, String info, String extra) {
                    }

                    // The loaded and ready callbacks both report a load to Unity and clear the
                    // pending mark, so whichever one the loader fires ends the in-flight state.
                    @Override
                    public void onAdLoaded(AdItem adItem) {
                        UnityAdBridge.onAdLoaded(adType);
                        pendingAds.remove(adType);
                    }

                    @Override
                    public void onAdReady(LoadedAd loadedAd) {
                        UnityAdBridge.onAdLoaded(adType);
                        pendingAds.remove(adType);
                    }

                    @Override
                    public void onAdInfo(AdItem adItem, int code, JSONObject jsonObject) {

                    }

                    @Override
                    public void onAdFailed(int errorCode) {
                        // A cached ad can still be shown after a failed load.
                        if(AdCachePolicy.getInstance(AdController.getContext()).isEnabled(adType) && AdCacheManager.getInstance().getCachedAd(adType) != null) {
                            UnityAdBridge.onAdLoaded(adType);
                        }else {
                            UnityAdBridge.onAdFailure(adType);
                        }

                        // The pending mark is cleared on failure as well, so a later loadAd can
                        // try again.
                        pendingAds.remove(adType);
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
                // The type is marked pending before load(), so a callback fired during load()
                // itself still finds the mark and removes it.
                pendingAds.add(adType);
                adUnit.load();
            }
                // This runs for rewarded and non-rewarded types alike whenever a load was started.
                // It asks AdCachePolicy to prefetch when caching is enabled for the type.
                if(AdCachePolicy.getInstance(getContext()).isEnabled(adType)) {
                    AdCachePolicy.getInstance(getContext()).prefetch(adType);
                }
            }
        }
    }
    /**
     * Rewarded counterpart of the inline loader in loadAd, and it is called with the pendingAds
     * lock held. Here onAdLoaded only clears the pending mark, so Unity hears OnAdLoaded only from
     * onAdReady. A failure is reported straight away without consulting the cache.
     */
    private static void loadRewardedAd(final int adType) {
        final VideoAdLoader adUnit = new VideoAdLoader(getContext(),adType);
        adUnit.setListener(new AdListener() {
            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdDisplayed(AdItem adItem) {

            }

            @Override
            public void onAdClicked(AdItem adItem) {
                UnityAdBridge.onAdClicked(adType);
                FirebaseAnalyticsHelper.getInstance(AdController.getContext());
                FirebaseAnalyticsHelper.sendAdClickEvent(adType);
            }

            @Override
            public void onAdEvent(int code, String info, String extra) {

            }

            @Override
            public void onAdLoaded(AdItem adItem) {
                pendingAds.remove(adType);
            }

            @Override
            public void onAdReady(LoadedAd loadedAd) {
                UnityAdBridge.onAdLoaded(adType);
                pendingAds.remove(adType);
            }

            @Override
            public void onAdInfo(AdItem adItem, int code, JSONObject jsonObject) {

            }

            @Override
            public void onAdFailed(int errorCode) {
                UnityAdBridge.onAdFailure(adType);
                pendingAds.remove(adType);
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
        pendingAds.add(adType);
        adUnit.load();
    }

    /**
     * Returns whether an ad was shown, and false when offline. With caching disabled, the
     * impression is logged before the show whatever its result, and a fresh VideoAdLoader or
     * AdLoader is created just to call show. With caching enabled, the helpers log only successful
     * shows.
     */
    public static boolean showAd(final int adType) {
        boolean success = false;
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            return success;
        }
        if(isRewardedType(adType)) {
            if (AdCachePolicy.getInstance(getContext()).isEnabled(adType)) {
                success = showAdIfEligible(adType);
            } else {
                AggregateAnalytics.logAdImpression(adType);
                VideoAdLoader adUnit = new VideoAdLoader(getContext(), adType);
                success = adUnit.show();
            }
        }else {
            if (AdCachePolicy.getInstance(getContext()).isEnabled(adType)) {
                success = showCachedAd(adType);
            } else {
                AggregateAnalytics.logAdImpression(adType);
                AdLoader adUnit = new AdLoader(getContext(),adType);
                success = adUnit.show((ViewGroup) null);
            }
        }
        return success;
    }

    /**
     * Shows the cached entry for the type when both the entry and its ad exist, and records the
     * show with AdCachePolicy on success. The entry is handed back to AdCacheManager whether or
     * not the show succeeded: under key 15 for a NativeAd, otherwise under its own type. Returns
     * false when no cached ad exists.
     */
    private static boolean showCachedAd(final int adType) {
        boolean success = false;
        CachedAd cache = AdCacheManager.getInstance().getCachedAd(adType);
        if(cache != null && cache.ad != null) {
            success = cache.ad.show((ViewGroup) null);
            if(success) {
                AdCachePolicy.getInstance(getContext()).recordShow(adType);
            }
            if (cache.ad instanceof NativeAd) {
                AdCacheManager.getInstance().putBack(15,cache);
            } else {
                AdCacheManager.getInstance().putBack(adType,cache);
            }
        }
        if(success) {
            AggregateAnalytics.logAdImpression(adType);
        }
        return success;
    }

    /**
     * Chooses between RewardAds and the cache by CPM. With a RewardAds CPM of 2.0 and a cached
     * entry at 1.5, or with no cached entry, RewardAds.show runs; at 1.0 against 1.5 the cached ad
     * is shown. Ties go to RewardAds. A cached entry with the higher CPM but a null ad gives false
     * without trying RewardAds. The put-back rule matches showCachedAd.
     */
    private static boolean showAdIfEligible(final int adType) {
        boolean success = false;
        double manualCpm = RewardAds.getCpm(adType);
        CachedAd cache = AdCacheManager.getInstance().getCachedAd(adType);
        if(cache == null || manualCpm >= cache.cpm) {
            success = RewardAds.show(adType);
        } else if(cache.ad != null){
            success = cache.ad.show((ViewGroup) null);
            if(success) {
                AdCachePolicy.getInstance(getContext()).recordShow(adType);
            }
            if (cache.ad instanceof NativeAd) {
                AdCacheManager.getInstance().putBack(15,cache);
            } else {
                AdCacheManager.getInstance().putBack(adType,cache);
            }
        }
        if(success) {
            AggregateAnalytics.logAdImpression(adType);
        }
        return success;
    }

    /**
     * True for a rewarded type whose RewardAdPool has an entry; otherwise the result is whether
     * AdCacheManager.peek finds anything for the type. False when offline.
     */
    public static boolean isLoaded(int adType) {
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            return false;
        }
        if(isRewardedType(adType) && RewardAdPool.get(adType) != null) {
            return true;
        }
        return AdCacheManager.getInstance().peek(adType) != null;

    }
    /**
     * Same as isLoaded, except that when AdCachePolicy is enabled for the type, readiness comes
     * from getCachedAd instead of peek, the same lookup showCachedAd uses.
     */
    public static boolean isReadyToShow(int adType) {
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            return false;
        }
        if(isRewardedType(adType) && RewardAdPool.get(adType) != null) {
            return true;
        }
        if(AdCachePolicy.getInstance(getContext()).isEnabled(adType)) {
            return AdCacheManager.getInstance().getCachedAd(adType) != null;
        }
        return AdCacheManager.getInstance().peek(adType) != null;
    }

    /**
     * Lists types 7, 3, 11, 4, 9 and 10, each of which is also in isRewardedType. Rewarded type 2
     * is the one rewarded type not listed.
     */
    public static boolean isLoadOnVideoClose(int adType) {
        return (adType == 7 || adType == 3 || adType == 11 || adType == 4 || adType == 9 || adType == 10);
    }
    /**
     * The types routed to the VideoAdLoader and RewardAds paths are 2, 3, 4, 7, 9, 10 and 11.
     */
    public static boolean isRewardedType(int adType) {
        return (adType == 2 || adType == 3 || adType == 11 || adType == 7 || adType == 4 || adType == 9 || adType == 10);
    }

    /**
     * Takes the application context from MyApplication.instance, which must be set before any
     * method here runs.
     */
    private static Context getContext(){
        return MyApplication.instance.getApplicationContext();
    }

}
