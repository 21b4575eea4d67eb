/*
 * Holds the allowed payment methods in a list that starts empty; the getter hands back that same
 * list, so callers add to it directly.
 */
package com.elnerio.android.lib.model;

import java.util.ArrayList;
import java.util.List;

public class PaymentRequest {
    private List<PaymentMethod> allowedMethods = new ArrayList<PaymentMethod>();

    public List<PaymentMethod> getAllowedMethods() {
        return this.allowedMethods;
    }
}
