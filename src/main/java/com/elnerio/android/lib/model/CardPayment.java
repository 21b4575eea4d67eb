/*
 * Card fund source. The enum constant's name becomes the label and iconOf picks the large brand
 * icon. The last four digits are returned by both getLastFour and the getLastFourDigits override.
 * The cvv is protected and writable through setCvv, so a subclass or a later step can fill it
 * after construction.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.enums.FundSourceType;

public class CardPayment extends FundSource {
    private final CardType cardType;
    private final String lastFour;
    protected String cvv;

    public CardPayment(int id, CardType cardType, String lastFour) {
        super(FundSourceType.CreditCard, cardType.name(), iconOf(cardType), id);
        this.cardType = cardType;
        this.lastFour = lastFour;
    }

    /**
     * Brands without their own icon fall to the default, e.g. Other gives zooz_cards_other_l.
     */
    private static int iconOf(CardType cardType) {
        switch (cardType) {
            case Visa:
                return R.drawable.zooz_cards_visa_l;
            case MasterCard:
                return R.drawable.zooz_cards_mastercard_l;
            case AmericanExpress:
                return R.drawable.zooz_cards_americanexpress_l;
            default:
                return R.drawable.zooz_cards_other_l;
        }
    }

    public CardType getCardType() {
        return this.cardType;
    }

    public String getLastFour() {
        return this.lastFour;
    }

    @Override
    public String getLastFourDigits() {
        return this.lastFour;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }
}
