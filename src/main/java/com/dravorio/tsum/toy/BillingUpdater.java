package com.dravorio.tsum.toy;

import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.dravorio.tsum.toy.iap.PurchaseUtils;
import com.dravorio.tsum.toy.iap.billing.BillingManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns billing results into grants and tells Unity. Each purchase token is handled once per
 * launch; with sVerifyEnabled the server must confirm it first, and a token sent for that check
 * stays kept in the preferences, and is checked again at each launch, until the server confirms
 * it. Coin packs are consumed before they are granted.
 */
public class BillingUpdater {
    private static final String KEY_UNVERIFIED = "iap_unverified_tokens";

    public interface VerifyListener {
        void onVerifySuccess(String token, int state);

        void onVerifyError(String token);

        void onVerifyRejected(String token, int state);
    }

    private final UnityPlayerActivity mActivity;
    private final Set<String> mHandledTokens = new HashSet<>();
    // token -> sku of purchases waiting for the server; a token answered once is removed, so a
    // late answer after the timeout is ignored.
    private final Map<String, String> mVerifying = new HashMap<>();
    private final VerifyListener mVerifyListener = new VerifyListener() {
        @Override
        public void onVerifySuccess(String token, int state) {
            onVerified(token, true);
        }

        @Override
        public void onVerifyError(String token) {
            onVerified(token, false);
        }

        @Override
        public void onVerifyRejected(String token, int state) {
            onVerified(token, false);
        }
    };

    public BillingUpdater(UnityPlayerActivity activity) {
        mActivity = activity;
    }

    public void onBillingClientSetupFinished() {
        mActivity.notifyBillingManagerReady();
    }

    public void onBillingNotReady() {
        onPurchaseFailed("");
    }

    public void onPurchaseStarted() {
        // The flow's result comes back through onPurchasesUpdated or onPurchaseFailed.
    }

    public void onPurchaseFailed(String sku) {
        UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnPurchaseFailed", sku == null ? "" : sku);
    }

    public void onPurchasesUpdated(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            String sku = purchase.getSku();
            String token = purchase.getPurchaseToken();
            if (!mHandledTokens.add(token) || isUnlocked(sku)) {
                continue;
            }
            if (UnityPlayerActivity.sVerifyEnabled || unverifiedTokens().contains(token)) {
                keepUnverified(token, true);
                mVerifying.put(token, sku);
                mActivity.verifyIap(sku, token, mVerifyListener);
            } else {
                grant(sku, token);
            }
        }
    }

    private void onVerified(String token, boolean ok) {
        String sku = mVerifying.remove(token);
        if (sku == null) {
            return;
        }
        if (ok) {
            keepUnverified(token, false);
            grant(sku, token);
        } else {
            onPurchaseFailed(sku);
        }
    }

    private static Set<String> unverifiedTokens() {
        return new HashSet<>(MyApplication.Companion.getPreferences().getStringSet(KEY_UNVERIFIED,
                new HashSet<String>()));
    }

    private static void keepUnverified(String token, boolean keep) {
        Set<String> tokens = unverifiedTokens();
        if (keep) {
            tokens.add(token);
        } else {
            tokens.remove(token);
        }
        MyApplication.Companion.getPreferences().edit().putStringSet(KEY_UNVERIFIED, tokens).apply();
    }

    private void grant(final String sku, String token) {
        BillingManager manager = mActivity.getBillingManager();
        if (!PurchaseUtils.isConsumable(sku)) {
            deliver(sku);
        } else if (manager != null) {
            manager.consumeAsync(token, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(int responseCode, String purchaseToken) {
                    if (responseCode == 0) {
                        deliver(sku);
                    } else {
                        onPurchaseFailed(sku);
                    }
                }
            });
        }
    }

    private void deliver(String sku) {
        if (PurchaseUtils.SKU_REMOVE_ADS.equals(sku)) {
            mActivity.saveRemoveAds();
        } else if (PurchaseUtils.SKU_SUPERIOR_BUNDLE.equals(sku)) {
            mActivity.saveSuperiorBundlePurchased();
        }
        mActivity.onPurchaseSuccess(sku);
        UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnPurchaseSuccess", sku);
    }

    // An owned remove-ads or bundle purchase found again after a restart is not granted twice.
    private static boolean isUnlocked(String sku) {
        return PurchaseUtils.SKU_REMOVE_ADS.equals(sku) ? UnityPlayerActivity.getRemoveAdsUnlocked()
                : PurchaseUtils.SKU_SUPERIOR_BUNDLE.equals(sku) && UnityPlayerActivity.isSuperiorBundleUnlocked();
    }
}
