/*
 * A new, pending Qiwi source. Its reference id and redirect URL are kept by setters that have no
 * getters here.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.enums.FundSourceType;

public class QiwiFundSource extends FundSource {
    private String referenceId;
    private String redirectUrl;

    public QiwiFundSource() {
        super(FundSourceType.Qiwi, "Qiwi", R.drawable.zooz_qiwi_logo_en, 0);
    }

    public String getDisplayName() {
        // Appends the suffix to the fixed name, giving "Qiwi Wallet".
        return getName() + " Wallet";
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
