/** Stand-in for Play Billing's ConsumeResponseListener: hears whether a purchase was consumed. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
