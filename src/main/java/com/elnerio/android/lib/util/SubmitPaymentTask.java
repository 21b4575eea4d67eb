/*
 * Runs one payment step in the background. runInBackground picks a request class from the kind of
 * fund source and from whether a symmetric key is held, then returns that request's parsed result.
 * The subscription check comes first, so a credit card goes to a subscription request whenever the
 * shared BaseRequest carries a subscription; bank accounts and Klarna sources never take that
 * path. Any other fund source ends in ApiException.
 */
package com.elnerio.android.lib.util;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.cvvpayment.BasePaymentView;
import com.elnerio.android.lib.model.BankAccount;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.request.AddUserPaymentOptionPayRequest;
import com.elnerio.android.lib.request.CreditCardSubscription;
import com.elnerio.android.lib.request.KlarnaPayRequest;
import com.elnerio.android.lib.request.KlarnaPayment;
import com.elnerio.android.lib.request.PaymentOptionPayment;
import com.elnerio.android.lib.request.UserCreditCardSubscription;

/**
 * Adds the fund source and pays with it (or subscribes, when the checkout carries a
 * subscription). With a symmetric key stored the payer is known and the signed requests go out;
 * without one the payer is added in the same call.
 */
public class SubmitPaymentTask extends PaymentStepTask {
    private final FundSource fundSource;
    private final String trxGuid;
    private final double amount;
    private final String currencyCode;
    /**
     * Fixed at construction; in each branch below it picks between the two request classes for
     * that fund source.
     */
    private final boolean hasSymmetricKey;

    public SubmitPaymentTask(Context context, FundSource fundSource, String trxGuid, double amount,
            String currencyCode, boolean hasSymmetricKey, BasePaymentView view, Object extra) {
        // runInBackground reads context without declaring it here, so it comes from the parent
        // class through this call.
        super(context, view);
        this.fundSource = fundSource;
        this.trxGuid = trxGuid;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.hasSymmetricKey = hasSymmetricKey;
    }

    @Override
    protected Object runInBackground(Object[] params) throws ApiException {
        // This test has to stay above the CreditCard/BankAccount branch, which would otherwise
        // catch the card first and make a plain payment.
        if (BaseRequest.getInstance().getSubscription() != null && fundSource instanceof CreditCard) {
            if (hasSymmetricKey) {
                return new CreditCardSubscription(context, amount, currencyCode, trxGuid, (CreditCard) fundSource).processSubscriptionResponse();
            }
            return new UserCreditCardSubscription(context, (CreditCard) fundSource, amount, currencyCode, trxGuid).processSubscriptionResponse();
        }
        if (fundSource instanceof CreditCard || fundSource instanceof BankAccount) {
            if (hasSymmetricKey) {
                return new PaymentOptionPayment(context, fundSource, amount, currencyCode, trxGuid).processPaymentResponse();
            }
            // The key-less requests answer through parseResponse, while the keyed ones use their
            // own process methods.
            return new AddUserPaymentOptionPayRequest(context, fundSource, amount, currencyCode, trxGuid).parseResponse();
        }
        if (fundSource instanceof KlarnaFundSource) {
            // Klarna requests get the app key from BaseRequest and are never given the fund source
            // object itself.
            String appKey = BaseRequest.getInstance().getString("APP_KEY");
            if (hasSymmetricKey) {
                return new KlarnaPayment(context, appKey, amount, currencyCode, trxGuid).processKlarnaResponse();
            }
            return new KlarnaPayRequest(context, appKey, amount, currencyCode, trxGuid).parseResponse();
        }
        // Reached by any FundSource that is neither a CreditCard, a BankAccount nor a
        // KlarnaFundSource.
        throw new ApiException("Can't pay with fund source " + fundSource.getName() + ".");
    }
}
