package com.elnerio.android.lib.util;

import android.content.Context;

import com.elnerio.android.lib.cvvpayment.BasePaymentView;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.request.EWalletOpenPayment;
import com.elnerio.android.lib.request.EWalletPayment;

/**
 * Opens an e-wallet (Qiwi, Dwolla) payment: a known payer (symmetric key stored) signs it with
 * the key, a new one is added in the same call. Amount, currency and transaction come from the
 * checkout's state.
 */
public class SubmitFundSourceTask extends PaymentStepTask {
    private final FundSource fundSource;

    public SubmitFundSourceTask(Context context, FundSource fundSource, String trxGuid, double amount,
            String currencyCode, Object extra, BasePaymentView view) {
        super(context, view);
        this.fundSource = fundSource;
    }

    @Override
    protected Object runInBackground(Object[] params) throws ApiException {
        // Read on the background thread. A null or empty key takes the open-payment call.
        String symmetricKey = PreferenceStore.get(context, PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
        if (StringUtils.isEmpty(symmetricKey)) {
            return new EWalletOpenPayment(context, fundSource.getType()).processPaymentResponse();
        }
        // With a key stored, the payment goes through EWalletPayment instead.
        return new EWalletPayment(context, fundSource.getType()).processPaymentResponse();
    }
}
