// Stand-in for Google Play Billing's BillingClient (1.x): answers unpaid unless a test's Store call sets products or purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    /** What the store holds; empty unless a test fills it. */
    public static class Store {
        static final List<SkuDetails> sProducts = new ArrayList<>();
        static final List<Purchase> sOwned = new ArrayList<>();

        public static void addProduct(String type, String sku, String price) {
            sProducts.add(new SkuDetails(type, sku, price));
        }

        public static void addPurchase(String type, String sku, String token) {
            sOwned.add(new Purchase(type, sku, token));
        }

        public static void clear() {
            sProducts.clear();
            sOwned.clear();
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Builds even with no listener set; the real 1.x builder throws IllegalArgumentException
         * when the purchases-updated listener is missing.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always answers OK on the main looper; the real client binds to the Play billing service and
     * may report an error instead.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase p : Store.sOwned) {
            if (p.mType.equals(type)) {
                owned.add(p);
            }
        }
        return new Purchase.PurchasesResult(owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : Store.sProducts) {
            if (d.mType.equals(params.mType) && params.mSkus.contains(d.getSku())) {
                found.add(d);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    /** The flow succeeds only for a purchase a test has set; otherwise the user cancels, or the item is unknown. */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens, and unlike the real 1.x call, which returns a response code,
        // this one returns nothing.
        final List<Purchase> bought = new ArrayList<>();
        for (Purchase p : queryPurchases(params.mType).getPurchasesList()) {
            if (p.getSku().equals(params.mSku)) {
                bought.add(p);
            }
        }
        int code = BillingResponse.ITEM_UNAVAILABLE;
        for (SkuDetails d : Store.sProducts) {
            if (d.mType.equals(params.mType) && d.getSku().equals(params.mSku)) {
                code = BillingResponse.USER_CANCELED;
            }
        }
        final int responseCode = bought.isEmpty() ? code : BillingResponse.OK;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(responseCode, bought.isEmpty() ? null : bought);
            }
        });
    }

    public void consumeAsync(final String token, final ConsumeResponseListener listener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        for (Iterator<Purchase> it = Store.sOwned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(token)) {
                it.remove();
                code = BillingResponse.OK;
            }
        }
        final int responseCode = code;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(responseCode, token);
            }
        });
    }

    /**
     * Only drops callbacks that are still queued; the real client also unbinds from the billing
     * service.
     */
    public void endConnection() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
