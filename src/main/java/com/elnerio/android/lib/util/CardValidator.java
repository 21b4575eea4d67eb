package com.elnerio.android.lib.util;

import com.elnerio.android.lib.model.CardType;

public final class CardValidator {
    /**
     * American Express codes have 4 digits, every other card type 3.
     */
    public static boolean isValidCvv(String cvv, CardType cardType) {
        int length = cardType == CardType.AmericanExpress ? 4 : 3;
        // A null, a non-digit or a wrong length fails. For example, "123" fails for American
        // Express.
        return cvv != null && cvv.length() == length && cvv.matches("[0-9]+");
    }
}
