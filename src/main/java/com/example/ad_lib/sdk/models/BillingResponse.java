/*
 * Immutable holder that pairs an ErrorType with a billing response code and debug message, built
 * either from raw values or from a Play Billing BillingResult.
 */
package com.example.ad_lib.sdk.models;

import decoder.StringDecoder;

import com.android.billingclient.api.BillingResult;
import com.example.ad_lib.sdk.enums.ErrorType;

public class BillingResponse {
    private final String debugMessage;
    private final ErrorType errorType;
    private final int responseCode;

    public String getDebugMessage() {
        return this.debugMessage;
    }

    public ErrorType getErrorType() {
        return this.errorType;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public BillingResponse(ErrorType errorType, String str, int i) {
        this.errorType = errorType;
        this.debugMessage = str;
        this.responseCode = i;
    }

    /**
     * Delegates to the three-argument constructor, reading the message and code once, so
     * billingResult must be non-null.
     */
    public BillingResponse(ErrorType errorType, BillingResult billingResult) {
        this(errorType, billingResult.getDebugMessage(), billingResult.getResponseCode());
    }

    @Override
    public String toString() {
        // Joins decoded labels with the error type, code and message; any null field appears as
        // the text "null".
        return StringDecoder.decode("", "") + this.errorType + StringDecoder.decode("", "") + this.responseCode + StringDecoder.decode("", "") + this.debugMessage;
    }
}
