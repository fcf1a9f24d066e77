// Stand-in for the ad SDK's ad cache: one ad per slot.
package com.fw.basemodules.ad.unit;

import com.fw.basemodules.ad.unit.model.CachedAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCacheManager {
    private static final AdCacheManager sInstance = new AdCacheManager();
    private final Map<Integer, CachedAd> mAds = new ConcurrentHashMap<>();

    public static AdCacheManager getInstance() {
        return sInstance;
    }

    /** The ad ready in a slot; placeholder ads never expire, so it is the one peek sees. */
    public CachedAd getCachedAd(int slot) {
        return peek(slot);
    }

    public CachedAd peek(int slot) {
        return mAds.get(slot);
    }

    public void putBack(int slot, CachedAd ad) {
        mAds.put(slot, ad);
    }

    CachedAd take(int slot) {
        return mAds.remove(slot);
    }
}
