/*
 * Accepts only the ten ASCII digits, so signs and decimal points are rejected. It reports the
 * number input class to the input method.
 */
package com.elnerio.android.lib.util;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Accepts digits only.
 */
public class NumericKeyListener extends NumberKeyListener {
    private static final char[] DIGITS = "0123456789".toCharArray();

    @Override
    protected char[] getAcceptedChars() {
        return DIGITS;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }
}
