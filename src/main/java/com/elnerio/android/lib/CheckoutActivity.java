/*
 * Runs the checkout as a stack of step views. onCreate loads the launch extras into the shared
 * BaseRequest singleton once, then either shows the first step or rebuilds the saved stack after
 * the activity is recreated. Step views call goToStep to push a form step or end the checkout, and
 * goBack to pop one; the last entry of steps is the step on screen and current is its view. Back
 * presses go to that view, and showError reports failures in a dialog that can end the checkout.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elnerio.android.lib.cvvpayment.BasePaymentView;
import com.elnerio.android.lib.cvvpayment.CardPaymentView;
import com.elnerio.android.lib.cvvpayment.MessageDialog;
import com.elnerio.android.lib.cvvpayment.NewCardView;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.util.ActivityHolder;
import com.elnerio.android.lib.util.AppState;
import com.elnerio.android.lib.util.ResourceUtils;

import java.util.ArrayList;

/**
 * The checkout, started for result by the host app with the com.elnerio.android.lib.ZOOZ_*
 * extras. It shows one step at a time: the new card form (2), then the payment with that card
 * (3). A successful payment or authorization (4; 5, the PIN setup after an authorization, is not
 * offered) ends with the OK result that BaseRequest.finish builds; a failure ends with
 * RESULT_CANCELED and com.tactus.android.lib.ZOOZ_ERROR_MSG (AppState.handleError); backing out
 * of the first step ends with RESULT_CANCELED alone.
 */
public class CheckoutActivity extends Activity {
    /**
     * Prefix of every intent extra key read in onCreate, e.g. EXTRA + "ZOOZ_AMOUNT".
     */
    private static final String EXTRA = "com.elnerio.android.lib.";
    /**
     * goToStep pushes and shows steps 2 and 3, and ends the checkout on 4 or 5.
     */
    public static final int STEP_NEW_CARD = 2;
    public static final int STEP_CARD_PAYMENT = 3;
    public static final int STEP_DONE = 4;
    public static final int STEP_PIN_SETUP = 5;

    /**
     * Back stack of shown step numbers, saved under "STEPS" so a recreated activity can rebuild
     * it.
     */
    private final ArrayList<Integer> steps = new ArrayList<Integer>();
    /**
     * View of the step on screen; it gets the back presses.
     */
    private BasePaymentView current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHolder.getInstance().setCheckoutActivity(this);
        BaseRequest request = BaseRequest.getInstance();
        // Only on a first launch is BaseRequest cleared and refilled from the extras; on
        // recreation this block is skipped and the values already in BaseRequest are left as they
        // are.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            request.clear();
            request.put("APP_KEY", intent.getStringExtra(EXTRA + "ZOOZ_APP_KEY"));
            request.setInvoice((ZooZInvoice) intent.getSerializableExtra(EXTRA + "ZOOZ_INVOICE"));
            // A missing amount extra is stored as 0.
            request.put("PAY_AMOUNT", intent.getDoubleExtra(EXTRA + "ZOOZ_AMOUNT", 0));
            request.put("CURRENCY_CODE", intent.getStringExtra(EXTRA + "ZOOZ_CURRENCY_CODE"));
            request.put("IS_SANDBOX", intent.getBooleanExtra(EXTRA + "ZOOZ_IS_SANDBOX", false));
            request.put("IS_CARD_HOLDER_NAME_REQUIRED", intent.getBooleanExtra(EXTRA + "ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED", false));
            request.put("IS_FORCE_PORTRAIT", intent.getBooleanExtra(EXTRA + "ZOOZ_FORCE_PORTRAIT_ORIENTATION", false));
            request.put("HEADER_TITLE_COLOR", intent.getStringExtra(EXTRA + "ZOOZ_HEADER_TITLE_COLOR"));
            // A ContactInfo is created only if BaseRequest holds none after clear().
            if (request.getContactInfo() == null) {
                request.setContactInfo(new ContactInfo());
            }
        }
        // These two flags are recomputed on every creation, including after a rotation, so the
        // step views read the current orientation and screen size.
        Configuration configuration = getResources().getConfiguration();
        request.put("IS_PORTRAIT", configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
        // True for the large and xlarge screen size buckets.
        request.put("IS_TABLET", (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        // Read back from BaseRequest, so the lock is applied again after recreation too.
        if (request.getBoolean("IS_FORCE_PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A fresh start pushes the first step; a restore refills the stack from the bundle and
        // rebuilds its last step with restoring set, without pushing it a second time.
        if (savedInstanceState == null) {
            goToStep(STEP_NEW_CARD);
        } else {
            steps.addAll(savedInstanceState.getIntegerArrayList("STEPS"));
            showStep(steps.get(steps.size() - 1), true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The payment view saves its own state before the stack is written.
        if (current instanceof CardPaymentView) {
            ((CardPaymentView) current).saveState();
        }
        outState.putIntegerArrayList("STEPS", steps);
    }

    /**
     * Steps 4 and 5 are never pushed: the PAYMENT_RESULT stored in BaseRequest is handed to
     * BaseRequest.finish and the activity closes. Any other unknown number is passed to
     * handleError, e.g. 7 gives "Checkout step 7 is not available.".
     */
    public void goToStep(int step) {
        if (step == STEP_DONE || step == STEP_PIN_SETUP) {
            BaseRequest.getInstance().finish((PaymentResult) BaseRequest.getInstance().get("PAYMENT_RESULT"));
            finish();
        } else if (step == STEP_NEW_CARD || step == STEP_CARD_PAYMENT) {
            steps.add(step);
            showStep(step, false);
        } else {
            AppState.getInstance().handleError("Checkout step " + step + " is not available.");
        }
    }

    /**
     * Builds a new view on every call, so any step other than STEP_NEW_CARD gets a
     * CardPaymentView.
     */
    private void showStep(int step, boolean restoring) {
        current = step == STEP_NEW_CARD ? new NewCardView() : new CardPaymentView();
        // Set before getView, because getView runs createView, which may read it.
        current.restoring = restoring;
        setContentView(current.getView());
        // The fund source is bound only after the view is the content view.
        if (current instanceof CardPaymentView) {
            ((CardPaymentView) current).bindFundSource();
        }
    }

    /**
     * Back to the previous step; from the first one the checkout is left.
     */
    public void goBack() {
        // Pops the current step. With [2, 3] the stack becomes [2] and a new NewCardView is built
        // with restoring false, so text typed earlier is not brought back by this path. With [2]
        // the stack empties and the activity finishes.
        steps.remove(steps.size() - 1);
        if (steps.isEmpty()) {
            finish();
        } else {
            showStep(steps.get(steps.size() - 1), false);
        }
    }

    @Override
    public void onBackPressed() {
        // The step view decides what back does; BasePaymentView's default calls goBack.
        current.onBackPressed();
    }

    /**
     * Shows the error; when it forces the checkout to exit, closing it ends the checkout.
     */
    public void showError(final String message) {
        // Error title and error icon (info is false), no extra content, cancelable.
        MessageDialog dialog = new MessageDialog(this, ResourceUtils.getString(R.string.error), message, false, null, true);
        // With FORCE_EXIT set, any dismissal, whether by OK or by cancelling, passes the same
        // message to handleError.
        if (BaseRequest.getInstance().getBoolean("FORCE_EXIT")) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    AppState.getInstance().handleError(message);
                }
            });
        }
        dialog.show();
    }
}
