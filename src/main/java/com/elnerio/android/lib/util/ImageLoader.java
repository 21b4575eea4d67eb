/*
 * Decodes the Klarna logo resource into a bitmap on the calling thread, using the given context's
 * resources, and sets it on the view.
 */
package com.elnerio.android.lib.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elnerio.android.lib.R;

public final class ImageLoader {
    /**
     * Shows the Klarna logo.
     */
    public static void loadLogo(Context context, ImageView imageView) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.zooz_klarna_logo));
    }
}
