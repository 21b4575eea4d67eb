/*
 * A payment result that also records the Dwolla checkout id, which has no getter here.
 */
package com.elnerio.android.lib.request;

import com.elnerio.android.lib.model.PaymentResult;

public class DwollaPayment extends PaymentResult {
    private String checkoutId;

    public void setCheckoutId(String checkoutId) {
        this.checkoutId = checkoutId;
    }
}
