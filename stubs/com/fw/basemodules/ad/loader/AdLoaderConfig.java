// Stand-in for the ad SDK's loader config: carries the provider that fills loads.
package com.fw.basemodules.ad.loader;

import android.content.Context;

import com.fw.basemodules.ad.unit.item.AdItem;

public class AdLoaderConfig {
    /** Fills a load: the ad to give for a type, or null for no fill. */
    public interface Provider {
        AdItem getAdItem(int adType);
    }

    Provider provider;

    public AdLoaderConfig(Context context, int id) {
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }
}
