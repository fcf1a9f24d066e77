// Stand-in for the ad SDK's loaded ad: a placeholder that reports its show to its load's listener.
package com.fw.basemodules.ad.unit.model;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.fw.basemodules.BaseModule;
import com.fw.basemodules.ModuleManager;
import com.fw.basemodules.ad.unit.item.AdItem;
import com.fw.basemodules.ad.unit.listener.AdListener;
import com.fw.basemodules.track.model.AdLogEntity;

public class LoadedAd {
    public final AdItem item;
    private final AdListener listener;

    public LoadedAd(AdItem item, AdListener listener) {
        this.item = item;
        this.listener = listener;
    }

    /** Displayed at once; the reward (rewarded items) and the close come when the user leaves it. */
    public boolean show(ViewGroup container) {
        listener.onAdDisplayed(item);
        ModuleManager.getInstance(BaseModule.getContext()).getConfig()
                .reportAd(new AdLogEntity(item.type, "show"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (item.rewarded) {
                    listener.onRewarded();
                }
                listener.onAdClosed();
            }
        });
        return true;
    }
}
