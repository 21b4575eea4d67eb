/*
 * A Dwolla payment source that starts pending with id 0 and the Dwolla icon. It later takes a
 * checkout id by setter, which has no getter here.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.enums.FundSourceType;

public class DwollaFundSource extends FundSource {
    private String checkoutId;

    public DwollaFundSource() {
        super(FundSourceType.Dwolla, "Dwolla", R.drawable.zooz_cards_dwolla_l, 0);
    }

    public void setCheckoutId(String checkoutId) {
        this.checkoutId = checkoutId;
    }
}
