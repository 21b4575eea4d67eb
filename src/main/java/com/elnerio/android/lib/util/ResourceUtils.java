package com.elnerio.android.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The library's resources, read from the host app through the running checkout activity.
 */
public final class ResourceUtils {
    public static String getString(int resId) {
        // Throws if no checkout activity is stored. Call this only while the checkout runs.
        return ActivityHolder.getInstance().getCheckoutActivity().getString(resId);
    }

    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(ActivityHolder.getInstance().getCheckoutActivity().getResources(), resId);
    }
}
