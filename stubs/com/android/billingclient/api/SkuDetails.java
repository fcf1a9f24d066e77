// Stand-in for Google Play Billing's SkuDetails (1.x): a product's sku and price.
package com.android.billingclient.api;

public class SkuDetails {
    final String mType;
    private final String mSku;
    private final String mPrice;

    SkuDetails(String type, String sku, String price) {
        mType = type;
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
