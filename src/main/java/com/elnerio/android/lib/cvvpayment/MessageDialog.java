/*
 * Builds the whole dialog in code: a white vertical layout with an icon and title row, the
 * message, an optional caller view and a full-width OK button that dismisses it. Callers attach
 * their own OnDismissListener to act on dismissal.
 */
package com.elnerio.android.lib.cvvpayment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.ui.widgets.ActionButton;
import com.elnerio.android.lib.util.DisplayUtils;
import com.elnerio.android.lib.util.ResourceUtils;

/**
 * A titled message with an info or error icon, an optional view under the text and an OK button.
 */
public class MessageDialog extends Dialog {
    public MessageDialog(Context context, String title, String message, boolean info, View content,
            boolean cancelable) {
        super(context);
        // Android requires window features to be requested before content is set, so this stays
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When false, the back key does not close the dialog and only OK does.
        setCancelable(cancelable);

        int padding = DisplayUtils.dpToPx(15);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xFFFFFFFF);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        // info true shows the info icon; false shows the gray error icon.
        icon.setImageBitmap(ResourceUtils.getBitmap(info ? R.drawable.zooz_info : R.drawable.zooz_error_gray));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(24));
        iconParams.rightMargin = DisplayUtils.dpToPx(8);
        titleRow.addView(icon, iconParams);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xFF221F1F);
        titleRow.addView(titleView);
        layout.addView(titleRow);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setTextColor(0xFF221F1F);
        messageView.setPadding(0, DisplayUtils.dpToPx(10), 0, 0);
        layout.addView(messageView);

        // The caller's view sits between the message and the button.
        if (content != null) {
            layout.addView(content);
        }

        ActionButton okButton = new ActionButton(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() also fires any OnDismissListener, such as the one showError sets when
                // FORCE_EXIT is on.
                dismiss();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Reuses the 15 dp padding as the gap above the button.
        buttonParams.topMargin = padding;
        layout.addView(okButton, buttonParams);
        setContentView(layout);
    }
}
