package com.elnerio.android.lib.request;

import com.elnerio.android.lib.model.PaymentResult;

/**
 * A Qiwi payment waits for the payer at the redirect URL.
 */
public class QiwiPayment extends PaymentResult {
    private String redirectUrl;

    /**
     * Null until the server's answer sets it.
     */
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
