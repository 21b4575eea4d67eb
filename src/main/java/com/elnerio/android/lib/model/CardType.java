/*
 * Card brands that NewCardView tells apart by number prefix; Other covers the rest.
 */
package com.elnerio.android.lib.model;

public enum CardType {
    Visa,
    MasterCard,
    AmericanExpress,
    Other
}
