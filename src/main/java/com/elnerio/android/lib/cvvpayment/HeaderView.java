/*
 * Header of each checkout step. It reads the amount, currency and title colour from the
 * BaseRequest singleton when it is built, so values put there later are not shown until the header
 * is built again.
 */
package com.elnerio.android.lib.cvvpayment;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.util.DisplayUtils;

import java.util.Locale;

/**
 * The top of each step: the amount to pay and its currency, in the host's title colour.
 */
public class HeaderView extends LinearLayout {
    public HeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
        int padding = DisplayUtils.dpToPx(12);
        setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        BaseRequest request = BaseRequest.getInstance();
        // Without a PAY_AMOUNT value the title stays empty.
        if (request.getString("PAY_AMOUNT") != null) {
            // Locale.US keeps a dot as the decimal separator on any device, e.g. 12.5 with "EUR"
            // shows "12.50 EUR".
            title.setText(String.format(Locale.US, "%.2f %s", request.getDouble("PAY_AMOUNT"), request.getString("CURRENCY_CODE")));
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        String color = request.getString("HEADER_TITLE_COLOR");
        // HEADER_TITLE_COLOR must be a decimal integer string for Integer.parseInt; any other text
        // throws NumberFormatException.
        title.setTextColor(color != null ? Integer.parseInt(color) : 0xFF221F1F);
        addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
