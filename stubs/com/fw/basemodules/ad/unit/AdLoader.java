// Stand-in for the ad SDK's ad unit loader: each load is filled by the registered provider.
package com.fw.basemodules.ad.unit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.fw.basemodules.ad.loader.AdLoaderRegistry;
import com.fw.basemodules.ad.unit.item.AdItem;
import com.fw.basemodules.ad.unit.listener.AdListener;
import com.fw.basemodules.ad.unit.model.CachedAd;
import com.fw.basemodules.ad.unit.model.LoadedAd;

public class AdLoader {
    protected final int adType;
    protected AdListener listener;

    public AdLoader(Context context, int adType) {
        this.adType = adType;
    }

    /** The placeholder fill arrives at once, within any timeout. */
    public void setTimeout(int millis) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Fills on the main looper, after the caller's own bookkeeping. 3 is "no fill". */
    public void load() {
        final AdItem item = AdLoaderRegistry.getInstance().fill(adType);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdRequest();
                if (item == null) {
                    listener.onAdFailed(3);
                } else {
                    onFilled(new LoadedAd(item, listener));
                }
            }
        });
    }

    protected void onFilled(LoadedAd ad) {
        AdCacheManager.getInstance().putBack(adType, new CachedAd(ad, ad.item.cpm));
        listener.onAdLoaded(ad.item);
    }

    /** Shows and uses up the ad loaded for this type. */
    public boolean show(ViewGroup container) {
        CachedAd cached = AdCacheManager.getInstance().take(adType);
        return cached != null && cached.ad.show(container);
    }
}
