/*
 * A ProgressTask that builds a DoPayRequest from its fields off the main thread, unless it was
 * told no symmetric key is stored. PaymentStepTask then ends the checkout on an error, or stores
 * the result and moves to the done step.
 */
package com.elnerio.android.lib.util;

import android.content.Context;

import com.elnerio.android.lib.cvvpayment.BasePaymentView;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.request.DoPayRequest;

/**
 * Pays inside an open payment session with a fund source the server already holds; the secure
 * call needs the stored symmetric key.
 */
public class ProcessPaymentTask extends PaymentStepTask {
    private final FundSource fundSource;
    private final String trxGuid;
    private final double amount;
    private final String currencyCode;
    private final boolean hasSymmetricKey;

    public ProcessPaymentTask(Context context, FundSource fundSource, String trxGuid, double amount,
            String currencyCode, boolean hasSymmetricKey, BasePaymentView view) {
        super(context, view);
        this.fundSource = fundSource;
        this.trxGuid = trxGuid;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.hasSymmetricKey = hasSymmetricKey;
    }

    @Override
    protected Object runInBackground(Object[] params) throws ApiException {
        // An exception thrown here reaches onFailure through ProgressTask's catch, which ends the
        // checkout before any request is built.
        if (!hasSymmetricKey) {
            throw new ApiException("No symmetric key is stored for the payment session.");
        }
        // onSuccess casts this result to PaymentResult, so parseResponse must return one, or null.
        return new DoPayRequest(context, null, amount, currencyCode, fundSource, trxGuid).parseResponse();
    }
}
