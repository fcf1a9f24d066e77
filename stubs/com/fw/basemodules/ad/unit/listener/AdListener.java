// Stand-in for the ad SDK's ad listener.
package com.fw.basemodules.ad.unit.listener;

import com.fw.basemodules.ad.unit.item.AdItem;
import com.fw.basemodules.ad.unit.model.LoadedAd;

import org.json.JSONObject;

public interface AdListener {
    void onAdRequest();

    void onAdDisplayed(AdItem adItem);

    void onAdClicked(AdItem adItem);

    void onAdEvent(int code, String info, String extra);

    void onAdLoaded(AdItem adItem);

    void onAdReady(LoadedAd loadedAd);

    void onAdInfo(AdItem adItem, int code, JSONObject jsonObject);

    void onAdFailed(int errorCode);

    void onRewarded();

    void onAdClosed();
}
