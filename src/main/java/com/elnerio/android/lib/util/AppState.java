package com.elnerio.android.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.elnerio.android.lib.CheckoutActivity;

/**
 * The checkout's running state as the steps see it.
 */
public final class AppState {
    private static final AppState instance = new AppState();
    private static final String TAG = AppState.class.getSimpleName();

    public static AppState getInstance() {
        return instance;
    }

    public CheckoutActivity getActivity() {
        return ActivityHolder.getInstance().getCheckoutActivity();
    }

    /**
     * Ends the checkout as failed: the caller gets RESULT_CANCELED with the message under the
     * legacy ZOOZ_ERROR_MSG key.
     */
    public void handleError(String message) {
        Log.e(TAG, "Checkout failed: " + message);
        // Needs a running checkout activity. With none stored, this throws NullPointerException.
        CheckoutActivity activity = getActivity();
        Intent intent = new Intent();
        // Host apps read the result under this exact key text, so it must not change.
        intent.putExtra("com.tactus.android.lib.ZOOZ_ERROR_MSG", message);
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
