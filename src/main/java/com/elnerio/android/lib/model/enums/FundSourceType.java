/*
 * The kinds of fund source. Dwolla, Klarna, PayPal and Qiwi sources each pass their own constant
 * to FundSource.
 */
package com.elnerio.android.lib.model.enums;

public enum FundSourceType {
    CreditCard,
    BankAccount,
    PayPal,
    Klarna,
    CarrierBilling,
    Qiwi,
    Dwolla
}
