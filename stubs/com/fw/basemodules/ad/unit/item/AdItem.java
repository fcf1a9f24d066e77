// Stand-in for the ad SDK's ad item: what a fill describes.
package com.fw.basemodules.ad.unit.item;

public class AdItem {
    public final int type;
    public final double cpm;
    public final boolean rewarded;

    public AdItem(int type, double cpm, boolean rewarded) {
        this.type = type;
        this.cpm = cpm;
        this.rewarded = rewarded;
    }
}
