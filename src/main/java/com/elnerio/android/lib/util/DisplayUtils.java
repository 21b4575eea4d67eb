/*
 * Rounds dp times the system density: 10 dp at density 1.5 gives 15 px.
 */
package com.elnerio.android.lib.util;

import android.content.res.Resources;

public final class DisplayUtils {
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
