package com.elnerio.android.lib.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs a call to the payment server off the main thread behind a progress dialog, then hands the
 * result to onSuccess, or to onFailure with the exception in error.
 */
public abstract class ProgressTask extends AsyncTask<Object, Void, Object> {
    protected Exception error;
    private final ProgressDialog dialog;

    public ProgressTask(Context context, String message) {
        this.dialog = new ProgressDialog(context);
        this.dialog.setMessage(message);
        // The payer cannot dismiss the dialog while the call runs.
        this.dialog.setCancelable(false);
    }

    protected abstract Object runInBackground(Object[] params) throws ApiException;

    protected abstract void onFailure();

    protected abstract void onSuccess(Object result);

    @Override
    protected void onPreExecute() {
        this.dialog.show();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            return runInBackground(params);
        } catch (Exception e) {
            this.error = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Dismissed only if still showing, so a dialog that was closed elsewhere causes no error.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // The error decides the outcome, not the result. A null result with no error still goes to
        // onSuccess.
        if (this.error != null) {
            onFailure();
        } else {
            onSuccess(result);
        }
    }
}
