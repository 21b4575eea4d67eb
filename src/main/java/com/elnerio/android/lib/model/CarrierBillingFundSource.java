/*
 * Carrier billing fund source with id 0 and a fixed label. getLogo fetches the carrier billing
 * drawable through ResourceUtils on every call.
 */
package com.elnerio.android.lib.model;

import android.graphics.Bitmap;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.enums.FundSourceType;
import com.elnerio.android.lib.util.ResourceUtils;

public class CarrierBillingFundSource extends FundSource {
    public CarrierBillingFundSource() {
        super(FundSourceType.CarrierBilling, "Carrier billing", R.drawable.zooz_cards_carrier_billing, 0);
    }

    public Bitmap getLogo() {
        return ResourceUtils.getBitmap(getIconResId());
    }
}
