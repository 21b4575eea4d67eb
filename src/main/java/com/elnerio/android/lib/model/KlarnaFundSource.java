/*
 * A Klarna source that starts new (id 0) and pending. It keeps the payer's personal number, fixed
 * at construction, beside the Klarna name and logo.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.enums.FundSourceType;

public class KlarnaFundSource extends FundSource {
    private final String personalNumber;

    public KlarnaFundSource(String personalNumber) {
        super(FundSourceType.Klarna, "Klarna", R.drawable.zooz_klarna_logo, 0);
        this.personalNumber = personalNumber;
    }

    public String getPersonalNumber() {
        return this.personalNumber;
    }
}
