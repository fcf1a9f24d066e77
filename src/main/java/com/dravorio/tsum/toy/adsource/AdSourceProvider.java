package com.dravorio.tsum.toy.adsource;

import android.content.Context;

import com.fw.basemodules.ad.loader.AdLoaderConfig;
import com.fw.basemodules.ad.unit.item.AdItem;
import com.dravorio.tsum.toy.adbridge.AdController;

/**
 * Fills every ad type with the ad SDK's placeholder at one CPM; the rewarded types reward.
 */
public class AdSourceProvider implements AdLoaderConfig.Provider {
    private static final double PLACEHOLDER_CPM = 1.0;

    public AdSourceProvider(Context context) {
    }

    @Override
    public AdItem getAdItem(int adType) {
        return new AdItem(adType, PLACEHOLDER_CPM, AdController.isRewardedType(adType));
    }
}
