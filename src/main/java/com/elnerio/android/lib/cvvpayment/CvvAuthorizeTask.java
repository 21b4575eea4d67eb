/*
 * Runs the authorize-mode request for CardPaymentView in the background. It picks the request from
 * the owner's fund source type and the symmetric key. The pay button is disabled while it runs. On
 * success it stores the result in BaseRequest and moves to PIN setup or the done step; on failure
 * it re-enables the button and hands the message to AppState.
 */
package com.elnerio.android.lib.cvvpayment;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.AppState;
import com.elnerio.android.lib.util.ProgressTask;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.model.BankAccount;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.request.AddUserPaymentOptionRequest;
import com.elnerio.android.lib.request.ApprovePayPalRequest;
import com.elnerio.android.lib.request.PaymentOptionAdd;

final class CvvAuthorizeTask extends ProgressTask {

  final CardPaymentView owner;
  private String symmetricKey;

  protected CvvAuthorizeTask(CardPaymentView owner, Context context, String symmetricKey) {
    super(context, ResourceUtils.getString(R.string.connecting));
    this.owner = owner;
    this.symmetricKey = symmetricKey;
  }

  @Override
  protected final Object runInBackground(final Object[] params) throws ApiException {

    PaymentResult paymentResult;
    // Cards and bank accounts use the plain add request when no symmetric key is stored, and the
    // PaymentOptionAdd request when one is.
    if (owner.fundSource instanceof CreditCard || owner.fundSource instanceof BankAccount) {
      if (StringUtils.isEmpty(symmetricKey)) {
        paymentResult =
            new AddUserPaymentOptionRequest(owner.getContext(), owner.fundSource,
                owner.currencyCode).parseResponse();
      } else {
        paymentResult = new PaymentOptionAdd(owner.getContext(), owner.fundSource,
            owner.currencyCode).submitPaymentOption();
      }
    } else if (owner.fundSource instanceof PayPalFundSource) {
      // This source type is approved by its id.
      paymentResult = new ApprovePayPalRequest(owner.getContext(),
          owner.fundSource.getId()).submit();
    } else {
      // Every other fund source type ends the run with an ApiException that names the source.
      throw new ApiException("Can't use fund source " + owner.fundSource.getName() + " in IS_AUTHORIZE mode.");
    }

    return paymentResult;
  }

  @Override
  protected final void onFailure() {

    String message = this.error.getMessage();
    Log.d(CardPaymentView.TAG, message);
    // Re-enabled so the user can retry after the error is reported.
    owner.payButton.setEnabled(true);
    AppState.getInstance().handleError(message);
  }

  @Override
  protected final void onSuccess(final Object result) {

    PaymentResult res = (PaymentResult) result;
    owner.payButton.setEnabled(true);
    // The result is stored before the step change so the next step can read it.
    BaseRequest.getInstance().setPaymentResult(res);
    if (BaseRequest.getInstance().getBoolean("IS_PIN_REQUIRED")) {
      owner.goToStep(CheckoutActivity.STEP_PIN_SETUP);
    } else {
      owner.goToStep(CheckoutActivity.STEP_DONE);
    }
  }

  @Override
  protected final void onPreExecute() {

    // Disabled before the progress display starts so a second tap cannot start another request.
    owner.payButton.setEnabled(false);
    super.onPreExecute();
  }
}
