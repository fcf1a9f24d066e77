/*
 * Wraps the billing client for the updater. The constructor connects, queryPurchases reports owned
 * purchases, and each launched flow's result arrives in onPurchasesUpdated. Every outcome goes to
 * the BillingUpdater, which grants, verifies or reports failure. The updater also starts
 * consumption itself through consumeAsync. The sku queue ties each flow result back to the sku
 * that was launched.
 */
package com.dravorio.tsum.toy.iap.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dravorio.tsum.toy.BillingUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Wraps the billing client: connects at once and hands set-up, owned and bought purchases and a
 * failed flow to the updater.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private final Activity mActivity;
    private final BillingUpdater mUpdater;
    private final BillingClient mBillingClient;
    private int mResponseCode = -1;
    // Skus of the flows launched, in order; each flow's result takes the head (a failure names no sku).
    private final Queue<String> mFlowSkus = new ConcurrentLinkedQueue<>();

    public BillingManager(Activity activity, BillingUpdater updater) {
        mActivity = activity;
        mUpdater = updater;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                mResponseCode = responseCode;
                // A failed set-up only records its code; the updater hears nothing, so readiness
                // is reported only on OK.
                if (responseCode == BillingResponse.OK) {
                    mUpdater.onBillingClientSetupFinished();
                }
            }
        });
    }

    /** -1 until set-up has finished, then its response code. */
    public int getBillingClientResponseCode() {
        return mResponseCode;
    }

    public void queryPurchases() {
        // Owned inapp and subs purchases go to the updater as one list; the updater skips tokens
        // it has already handled.
        List<Purchase> owned = new ArrayList<>(mBillingClient.queryPurchases("inapp").getPurchasesList());
        owned.addAll(mBillingClient.queryPurchases("subs").getPurchasesList());
        mUpdater.onPurchasesUpdated(owned);
    }

    public void querySkuDetailsAsync(String type, List<String> skus, SkuDetailsResponseListener listener) {
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(),
                listener);
    }

    public void initiatePurchaseFlow(String sku, String type) {
        // The sku is queued before launching so the result callback, which polls the head, finds
        // it. Example: flows for A then B; the first result takes A, the next takes B.
        mFlowSkus.add(sku);
        mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setSku(sku).setType(type).build());
    }

    public void consumeAsync(String token, ConsumeResponseListener listener) {
        mBillingClient.consumeAsync(token, listener);
    }

    public void destroy() {
        mBillingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // The head is polled on success too, so successful results keep the queue in step. An
        // empty queue gives null, which onPurchaseFailed sends on as "".
        String sku = mFlowSkus.poll();
        if (responseCode == BillingResponse.OK && purchases != null) {
            mUpdater.onPurchasesUpdated(purchases);
        } else {
            mUpdater.onPurchaseFailed(sku);
        }
    }
}
