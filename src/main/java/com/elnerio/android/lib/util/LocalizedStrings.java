/*
 * Resolves a string resource through ResourceUtils, so a checkout activity must be held.
 */
package com.elnerio.android.lib.util;

public final class LocalizedStrings {
    public static String get(int resId) {
        return ResourceUtils.getString(resId);
    }
}
