// Stand-in for Google Play Billing's Purchase (1.x): an owned sku and its token.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String mType;
    private final String mSku;
    private final String mToken;

    /**
     * The real Purchase is built from purchase JSON and a signature, not from these fields.
     */
    Purchase(String type, String sku, String token) {
        mType = type;
        mSku = sku;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        return mToken;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchases;

        PurchasesResult(List<Purchase> purchases) {
            mPurchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}
