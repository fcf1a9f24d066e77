// Stand-in for the ad SDK's native ad.
package com.fw.basemodules.ad.unit.model;

import com.fw.basemodules.ad.unit.item.AdItem;
import com.fw.basemodules.ad.unit.listener.AdListener;

public class NativeAd extends LoadedAd {
    public NativeAd(AdItem item, AdListener listener) {
        super(item, listener);
    }
}
