/*
 * Full card fund source. It keeps the card number, expiry, holder name, user id, zip and email,
 * and passes only the brand and last four digits up to CardPayment. The cvv lives in the inherited
 * protected field.
 */
package com.elnerio.android.lib.model;

import java.util.Date;

public class CreditCard extends CardPayment {
    private final String cardNumber;
    private final Date expirationDate;
    private final String cardHolderName;
    private final String userId;
    private final String zip;
    private final String email;

    public CreditCard(int id, CardType cardType, String cardNumber, String cvv, Date expirationDate,
            String cardHolderName, String userId, String zip, String email) {
        // The last four characters, e.g. "4111111111111111" gives "1111". Math.max keeps a shorter
        // number whole, e.g. "123" stays "123". A null number throws here.
        super(id, cardType, cardNumber.substring(Math.max(0, cardNumber.length() - 4)));
        this.cardNumber = cardNumber;
        // Set after super() because the CardPayment constructor takes no cvv.
        this.cvv = cvv;
        this.expirationDate = expirationDate;
        this.cardHolderName = cardHolderName;
        this.userId = userId;
        this.zip = zip;
        this.email = email;
    }

    public String getCvv() {
        return this.cvv;
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    public String getCardHolderName() {
        return this.cardHolderName;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getZip() {
        return this.zip;
    }

    public String getEmail() {
        return this.email;
    }
}
