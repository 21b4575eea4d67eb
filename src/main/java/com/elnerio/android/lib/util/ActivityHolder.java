package com.elnerio.android.lib.util;

import com.elnerio.android.lib.CheckoutActivity;

/**
 * Keeps the running checkout activity for the parts of the library that have no context.
 */
public final class ActivityHolder {
    private static final ActivityHolder instance = new ActivityHolder();
    /**
     * Null until the checkout sets it. Every caller of getCheckoutActivity needs it set, and the
     * activity is held statically until it is replaced.
     */
    private CheckoutActivity checkoutActivity;

    public static ActivityHolder getInstance() {
        return instance;
    }

    public CheckoutActivity getCheckoutActivity() {
        return this.checkoutActivity;
    }

    public void setCheckoutActivity(CheckoutActivity checkoutActivity) {
        this.checkoutActivity = checkoutActivity;
    }
}
