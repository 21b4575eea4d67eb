package com.elnerio.android.lib.util;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.cvvpayment.BasePaymentView;
import com.elnerio.android.lib.model.PaymentResult;

/**
 * A payment call started from a payment view: a failure ends the checkout with its message; a
 * payment result is stored and the checkout moves on to its last step.
 */
public abstract class PaymentStepTask extends ProgressTask {
    protected final Context context;
    private final BasePaymentView view;

    protected PaymentStepTask(Context context, BasePaymentView view) {
        // Reading the message needs a running checkout activity.
        super(context, ResourceUtils.getString(R.string.connecting));
        this.context = context;
        this.view = view;
    }

    @Override
    protected void onFailure() {
        AppState.getInstance().handleError(this.error.getMessage());
    }

    @Override
    protected void onSuccess(Object result) {
        // runInBackground must return a PaymentResult, or this cast throws ClassCastException. A
        // null result is stored as null.
        BaseRequest.getInstance().setPaymentResult((PaymentResult) result);
        view.goToStep(CheckoutActivity.STEP_DONE);
    }
}
