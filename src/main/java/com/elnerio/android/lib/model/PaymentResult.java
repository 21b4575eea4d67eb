/*
 * The outcome of a payment call: the server's id, the token and the status, all filled in by
 * setters. PaymentStepTask stores it on the checkout on success, and subclasses add fields for one
 * payment method.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.enums.PaymentStatus;

public class PaymentResult {
    private String paymentId;
    private String paymentToken;
    private PaymentStatus status;

    public String getPaymentId() {
        return this.paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public PaymentStatus getStatus() {
        return this.status;
    }

    public void setPaymentStatus(PaymentStatus status) {
        this.status = status;
    }

    /**
     * The id shown to the payer: the payment's token.
     */
    public String getDisplayId() {
        // Returns null until setPaymentToken has run.
        return this.paymentToken;
    }
}
