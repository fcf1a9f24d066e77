// Stand-in for the ad SDK's video (rewarded) loader: fills go to the reward pool.
package com.fw.basemodules.ad.video;

import android.content.Context;

import com.fw.basemodules.ad.reward.RewardAdPool;
import com.fw.basemodules.ad.reward.RewardAds;
import com.fw.basemodules.ad.unit.AdLoader;
import com.fw.basemodules.ad.unit.model.LoadedAd;

public class VideoAdLoader extends AdLoader {
    public VideoAdLoader(Context context, int adType) {
        super(context, adType);
    }

    @Override
    protected void onFilled(LoadedAd ad) {
        RewardAdPool.put(adType, ad);
        listener.onAdLoaded(ad.item);
        listener.onAdReady(ad);
    }

    public boolean show() {
        return RewardAds.show(adType);
    }
}
