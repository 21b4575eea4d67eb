/*
 * Reopens the soft keyboard when the user closes the CVV help dialog, but not when dismissCvvHelp
 * closed it, because that method sets the shared flag first.
 */
package com.elnerio.android.lib.cvvpayment;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class CvvDismissListener implements DialogInterface.OnDismissListener {

  final CardPaymentView owner;

  CvvDismissListener(CardPaymentView owner) {

    this.owner = owner;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {

    if (!CardPaymentView.cvvHelpDismissed) {
      owner.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
  }
}
