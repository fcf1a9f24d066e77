// Stand-in for the ad SDK's loader registry: the registered config's provider fills every load.
package com.fw.basemodules.ad.loader;

import com.fw.basemodules.ad.unit.item.AdItem;

public class AdLoaderRegistry {
    private static final AdLoaderRegistry sInstance = new AdLoaderRegistry();
    private AdLoaderConfig mConfig;

    public static AdLoaderRegistry getInstance() {
        return sInstance;
    }

    public void register(AdLoaderConfig config) {
        mConfig = config;
    }

    /** Internal: the fill for a load, null when nothing can fill it. */
    public AdItem fill(int adType) {
        return mConfig == null || mConfig.provider == null ? null : mConfig.provider.getAdItem(adType);
    }
}
