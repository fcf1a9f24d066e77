// Stand-in for the ad SDK's rewarded ads: CPM and show of the pooled ad.
package com.fw.basemodules.ad.reward;

import android.view.ViewGroup;

import com.fw.basemodules.ad.unit.model.LoadedAd;

public class RewardAds {
    public static double getCpm(int adType) {
        LoadedAd ad = RewardAdPool.get(adType);
        return ad == null ? 0 : ad.item.cpm;
    }

    /** Shows and uses up the pooled ad. */
    public static boolean show(int adType) {
        LoadedAd ad = RewardAdPool.take(adType);
        return ad != null && ad.show((ViewGroup) null);
    }
}
