// Stand-in for Google Play Billing's BillingClientStateListener (1.x).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
