/** Stand-in for Play Billing's BillingClientStateListener: hears how a connection to the billing service went. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
