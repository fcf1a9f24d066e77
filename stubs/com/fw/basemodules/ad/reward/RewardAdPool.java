// Stand-in for the ad SDK's pool of loaded rewarded ads, one per type.
package com.fw.basemodules.ad.reward;

import com.fw.basemodules.ad.unit.model.LoadedAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RewardAdPool {
    private static final Map<Integer, LoadedAd> sAds = new ConcurrentHashMap<>();

    public static LoadedAd get(int adType) {
        return sAds.get(adType);
    }

    public static void put(int adType, LoadedAd ad) {
        sAds.put(adType, ad);
    }

    static LoadedAd take(int adType) {
        return sAds.remove(adType);
    }
}
