/*
 * Lets billing code reach the manager and report readiness and successful purchases.
 */
package com.dravorio.tsum.toy.iap.billing;

public interface BillingCallback {
    BillingManager getBillingManager();

    void notifyBillingManagerReady();

    void onPurchaseSuccess(String sku);
}
