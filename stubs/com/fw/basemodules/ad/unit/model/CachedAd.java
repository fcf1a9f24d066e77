// Stand-in for the ad SDK's cache entry: an ad and its CPM.
package com.fw.basemodules.ad.unit.model;

public class CachedAd {
    public LoadedAd ad;
    public double cpm;

    public CachedAd(LoadedAd ad, double cpm) {
        this.ad = ad;
        this.cpm = cpm;
    }
}
