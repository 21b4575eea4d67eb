package com.elnerio.android.lib.cvvpayment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnerio.android.lib.CheckoutActivity;

/**
 * One step of the checkout, shown by the CheckoutActivity. restoring is set when the step is
 * built again after the activity was recreated.
 */
public abstract class BasePaymentView {
    private final CheckoutActivity activity;
    public boolean restoring;

    public BasePaymentView(CheckoutActivity activity) {
        this.activity = activity;
    }

    protected abstract View createView();

    /**
     * Builds the step's views for the activity to show.
     */
    public final View getView() {
        // A new view tree is built on every call; nothing is cached.
        return createView();
    }

    /**
     * Goes back to the previous step, or leaves the checkout from the first one.
     */
    public void onBackPressed() {
        activity.goBack();
    }

    public void goToStep(int step) {
        activity.goToStep(step);
    }

    public void hideKeyboard() {
        // Does nothing when no view holds focus.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public Context getContext() {
        // The activity itself, so views built with this context are tied to it.
        return activity;
    }
}
