/*
 * True for null or zero-length strings; a string of only whitespace counts as non-empty.
 */
package com.elnerio.android.lib.util;

public final class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
