package com.elnerio.android.lib.model;

import java.util.Date;

/**
 * A card the payer has just entered (id 0): not saved yet.
 */
public class NewCreditCard extends CreditCard {
    public NewCreditCard(CardType cardType, String cardNumber, String cvv, Date expirationDate,
            String cardHolderName, String userIdNumber, String zipCode, String email) {
        // Id 0 marks the card as not yet among the user's saved sources.
        super(0, cardType, cardNumber, cvv, expirationDate, cardHolderName, userIdNumber, zipCode, email);
    }
}
