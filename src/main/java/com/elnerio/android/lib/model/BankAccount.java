/*
 * Bank account fund source. It uses the BankAccount type, the fixed label "Bank account" and the
 * ELV large icon, and keeps five account fields that are set once in the constructor and only read
 * afterwards.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.enums.FundSourceType;

public class BankAccount extends FundSource {
    private final String accountNumber;
    private final String accountHolder;
    private final String country;
    private final String bankNumber;
    private final String paymentOption;

    public BankAccount(int id, String accountNumber, String accountHolder, String country, String bankNumber,
            String paymentOption) {
        // Only the id comes from the caller; the type, label and icon are the same for every bank
        // account.
        super(FundSourceType.BankAccount, "Bank account", R.drawable.zooz_cards_elv_l, id);
        this.accountNumber = accountNumber;
        this.accountHolder = accountHolder;
        this.country = country;
        this.bankNumber = bankNumber;
        this.paymentOption = paymentOption;
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public String getAccountHolder() {
        return this.accountHolder;
    }

    public String getCountry() {
        return this.country;
    }

    public String getBankNumber() {
        return this.bankNumber;
    }

    public String getPaymentOption() {
        return this.paymentOption;
    }
}
