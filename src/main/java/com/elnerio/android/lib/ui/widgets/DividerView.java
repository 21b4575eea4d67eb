package com.elnerio.android.lib.ui.widgets;

import android.content.Context;
import android.view.View;

/**
 * A thin line between parts of a step, dark or light.
 */
public class DividerView extends View {
    public DividerView(Context context, boolean dark) {
        super(context);
        // Only the colour is set here. The caller's layout params decide the line's thickness.
        setBackgroundColor(dark ? 0xFF9E9E9E : 0xFFE0E0E0);
    }
}
