/*
 * A Drawable that paints a filled circle with a centred question mark. Both are sized from its
 * bounds, so it scales to whatever size the view gives it.
 */
package com.elnerio.android.lib.ui.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The round help button's face: a blue disc with a white question mark.
 */
public class RoundedBackground extends Drawable {
    private final Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedBackground() {
        disc.setColor(0xFF1976D2);
        mark.setColor(0xFFFFFFFF);
        mark.setFakeBoldText(true);
        mark.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius fits the shorter side, so the shape stays a circle in any bounds: 48×40
        // bounds give a radius of 20.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, disc);
        mark.setTextSize(radius * 1.3f);
        // y is the text baseline, so it moves down 0.45×radius (9 px at radius 20) to centre the
        // glyph vertically. The glyph's size is 1.3×radius (26 px).
        canvas.drawText("?", bounds.exactCenterX(), bounds.exactCenterY() + radius * 0.45f, mark);
    }

    /**
     * Alpha and the colour filter go to both paints, so the disc and the mark fade together.
     */
    @Override
    public void setAlpha(int alpha) {
        disc.setAlpha(alpha);
        mark.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        disc.setColorFilter(colorFilter);
        mark.setColorFilter(colorFilter);
    }

    /**
     * Translucent because the pixels outside the disc stay transparent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
