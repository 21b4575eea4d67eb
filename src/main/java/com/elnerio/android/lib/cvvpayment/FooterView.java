/*
 * Bottom strip of each checkout step: a centred padlock image inside 6 dp padding.
 */
package com.elnerio.android.lib.cvvpayment;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.DisplayUtils;
import com.elnerio.android.lib.util.ResourceUtils;

/**
 * The bottom of each step: the padlock of a secured payment.
 */
public class FooterView extends LinearLayout {
    public FooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(6);
        setPadding(padding, padding, padding, padding);
        ImageView lock = new ImageView(context);
        lock.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_footer_lock));
        // Fixed 20 by 24 dp image, converted to pixels by DisplayUtils.dpToPx.
        addView(lock, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(24)));
    }
}
