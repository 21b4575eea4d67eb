/*
 * Styles the button entirely in code, from a state list of rounded shapes plus text settings. Only
 * the context constructor exists, so layout XML attributes are never read.
 */
package com.elnerio.android.lib.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.Button;

import com.elnerio.android.lib.util.DisplayUtils;

/**
 * The checkout's main button: white bold text on blue, darker when pressed, grey when disabled.
 */
public class ActionButton extends Button {
    public ActionButton(Context context) {
        super(context);
        StateListDrawable background = new StateListDrawable();
        // A state list uses its first matching entry, so the disabled entry comes first: a
        // disabled button that is pressed still shows grey.
        background.addState(new int[] {-android.R.attr.state_enabled}, shape(0xFFB0BEC5));
        background.addState(new int[] {android.R.attr.state_pressed}, shape(0xFF0D47A1));
        // The empty state set matches every state, so it must stay last, as the default.
        background.addState(new int[0], shape(0xFF1976D2));
        setBackgroundDrawable(background);
        setTextColor(0xFFFFFFFF);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Converted once from dp: at density 2 this is 20 px on every side.
        int padding = DisplayUtils.dpToPx(10);
        setPadding(padding, padding, padding, padding);
    }

    private static GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(DisplayUtils.dpToPx(4));
        return shape;
    }
}
