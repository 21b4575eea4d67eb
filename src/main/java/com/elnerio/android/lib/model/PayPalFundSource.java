/*
 * A new PayPal source with id 0 that starts pending. Its preapproval key and account email arrive
 * later through setters; neither has a getter here, so both are only stored.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.enums.FundSourceType;

public class PayPalFundSource extends FundSource {
    private String preapprovalKey;
    private String accountEmail;

    public PayPalFundSource() {
        super(FundSourceType.PayPal, "PayPal", R.drawable.zooz_cards_paypal_l, 0);
    }

    public void setPreapprovalKey(String preapprovalKey) {
        this.preapprovalKey = preapprovalKey;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }
}
