/*
 * Static surface that the Unity side calls into and that native code calls back through. Load and
 * show requests are posted to the UI thread and forwarded to AdController, while the readiness
 * queries run synchronously on the caller's thread. Results go back as UnitySendMessage calls to
 * the "AdBridge(Clone)" object, each carrying the ad type as a decimal string.
 */
package com.dravorio.tsum.toy.adbridge;

import com.fw.basemodules.BaseModules;
import com.fw.basemodules.ad.transferflows.data.TransferFlowAdList;
import com.dravorio.tsum.toy.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class UnityAdBridge {
    public static void loadAd(final int adType) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdController.loadAd(adType);
            }
        });
    }

    /**
     * The boolean from AdController.showAd is dropped, so Unity learns the outcome only through
     * the callback messages.
     */
    public static void showAd(final int adType) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdController.showAd(adType);
            }
        });
    }

    public static boolean isAdLoaded(int adType) {
        return AdController.isLoaded(adType);
    }

    public static boolean isAdLoadedWhenShow(int adType) {
        return AdController.isReadyToShow(adType);
    }

    public static boolean isLoadAdOnVideoClose(int adType) {
        return AdController.isLoadOnVideoClose(adType);
    }

    public static void onAdFailure(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnAdFailure", String.valueOf(adType));
    }

    public static void onAdLoaded(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnAdLoaded", String.valueOf(adType));
    }

    public static void onAdRewarded(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnAdRewarded", String.valueOf(adType));
    }

    public static void onAdClicked(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnAdClicked", String.valueOf(adType));
    }

    public static void onAdClosed(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnAdClosed", String.valueOf(adType));
    }

    /**
     * The record messages pass an empty string, since UnitySendMessage always takes one string
     * argument.
     */
    public static void pauseRecord() {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "PauseRecord", "");
    }

    public static void resumeRecord() {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "ResumeRecord", "");
    }

    public static void stopRecord() {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "StopRecord", "");
    }

    public static void logMsg(String message) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Does nothing when sPlayerActivity is null, so calls made before the activity exists are
     * dropped, not queued. Any exception thrown by the task is printed and swallowed and does not
     * propagate out of the posted Runnable.
     */
    private static void runSafelyOnUiThread(final Runnable runnable) {
        if (UnityPlayerActivity.sPlayerActivity != null) {
            UnityPlayerActivity.sPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns, as a string for Unity, the transfer-flow ad list built from the BaseModules
     * configuration.
     */
    public static String getTransferFlowAds() {
        return TransferFlowAdList.from(BaseModules.getTransferFlowConfig()).asString();
    }
}
