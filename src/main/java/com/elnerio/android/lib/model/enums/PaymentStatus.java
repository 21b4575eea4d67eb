/*
 * The status a PaymentResult carries, set through setPaymentStatus.
 */
package com.elnerio.android.lib.model.enums;

public enum PaymentStatus {
    Succeed,
    Pending
}
