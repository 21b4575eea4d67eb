/*
 * Step 2 of the checkout. createView lays out a header, a scrolling form of four single-line
 * fields, a Next button and a footer. On Next, onClick checks the number length and Luhn sum, the
 * MM/YY expiry, the CVV for the detected brand, and the holder name when that flag is set. Any
 * failure shows one generic invalid-card dialog and stays on the form. On success a NewCreditCard
 * is put in BaseRequest under SELECTED_FUND_SOURCE before the payment step is requested.
 */
package com.elnerio.android.lib.cvvpayment;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.NewCreditCard;
import com.elnerio.android.lib.ui.widgets.ActionButton;
import com.elnerio.android.lib.ui.widgets.DividerView;
import com.elnerio.android.lib.util.AppState;
import com.elnerio.android.lib.util.CardValidator;
import com.elnerio.android.lib.util.DisplayUtils;
import com.elnerio.android.lib.util.NumericKeyListener;
import com.elnerio.android.lib.util.ResourceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Form for a new card: number, expiry, CVV and holder name. Next selects the card as the fund
 * source and goes on to the payment step.
 */
public class NewCardView extends BasePaymentView implements View.OnClickListener {
    /**
     * Set in createView; onClick reads them, so it must not run before the view is built.
     */
    private EditText cardNumberInput;
    private EditText expirationInput;
    private EditText cvvInput;
    private EditText holderNameInput;

    public NewCardView() {
        // The activity comes from AppState rather than a parameter, so AppState must already hold
        // it when the step is built.
        super(AppState.getInstance().getActivity());
    }

    @Override
    protected final View createView() {
        RelativeLayout view = new RelativeLayout(getContext());
        view.setBackgroundColor(0xFFEEEEEE);

        HeaderView header = new HeaderView(getContext());
        // The RelativeLayout rules below refer to the ids 60, 61, 63 and 11, so these ids must
        // stay distinct within this layout.
        header.setId(60);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.addView(header, headerParams);

        int padding = DisplayUtils.dpToPx(10);
        DividerView divider = new DividerView(getContext(), true);
        divider.setId(61);
        // The divider is 1 px high.
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.setMargins(padding, 0, padding, 0);
        dividerParams.addRule(RelativeLayout.BELOW, header.getId());
        view.addView(divider, dividerParams);

        FooterView footer = new FooterView(getContext());
        footer.setId(63);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.addView(footer, footerParams);

        ActionButton nextButton = new ActionButton(getContext());
        nextButton.setId(11);
        nextButton.setText(ResourceUtils.getString(R.string.next_button));
        nextButton.setOnClickListener(this);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(padding, DisplayUtils.dpToPx(5), padding, DisplayUtils.dpToPx(5));
        buttonParams.addRule(RelativeLayout.ABOVE, footer.getId());
        view.addView(nextButton, buttonParams);

        ScrollView content = new ScrollView(getContext());
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, divider.getId());
        // The form scrolls between the divider and the Next button, which stays fixed above the
        // footer.
        contentParams.addRule(RelativeLayout.ABOVE, nextButton.getId());
        view.addView(content, contentParams);

        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        content.addView(form, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Length caps: 19 digits matches the upper bound in isValidNumber, and 5 fits exactly
        // "MM/YY".
        cardNumberInput = addInput(form, R.string.card_number, 19);
        cardNumberInput.setKeyListener(new NumericKeyListener());
        expirationInput = addInput(form, R.string.expiration_date, 5);
        expirationInput.setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
        cvvInput = addInput(form, R.string.cvv, 4);
        cvvInput.setKeyListener(new NumericKeyListener());
        holderNameInput = addInput(form, R.string.card_holder_name, 50);
        return view;
    }

    private EditText addInput(LinearLayout form, int hintResId, int maxLength) {
        EditText input = new EditText(getContext());
        input.setHint(ResourceUtils.getString(hintResId));
        input.setSingleLine(true);
        input.setGravity(Gravity.CENTER_VERTICAL);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // setFilters replaces any filters the EditText already had with this one length cap.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        form.addView(input, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return input;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first, so it is not left over the error dialog or the next step.
        hideKeyboard();
        String number = cardNumberInput.getText().toString();
        String cvv = cvvInput.getText().toString();
        // Only the holder name is trimmed, so a name of spaces counts as empty.
        String holderName = holderNameInput.getText().toString().trim();
        CardType cardType = cardTypeOf(number);
        Date expiration = expirationOf(expirationInput.getText().toString());
        if (!isValidNumber(number) || expiration == null || !CardValidator.isValidCvv(cvv, cardType)
                || (holderName.length() == 0 && BaseRequest.getInstance().getBoolean("IS_CARD_HOLDER_NAME_REQUIRED"))) {
            new MessageDialog(getContext(), ResourceUtils.getString(R.string.error), ResourceUtils.getString(R.string.invalid_card),
                    false, null, true).show();
            return;
        }
        // The card is stored in the BaseRequest singleton before the step change, so it is in
        // place when the payment step is built.
        BaseRequest.getInstance().put("SELECTED_FUND_SOURCE",
                new NewCreditCard(cardType, number, cvv, expiration, holderName, null, null, null));
        goToStep(CheckoutActivity.STEP_CARD_PAYMENT);
    }

    private static CardType cardTypeOf(String number) {
        // Prefix rules: 34 or 37 is American Express, 4 is Visa, 51 to 55 is MasterCard, and
        // anything else is Other, e.g. "2221..." gives Other.
        if (number.startsWith("34") || number.startsWith("37")) {
            return CardType.AmericanExpress;
        } else if (number.startsWith("4")) {
            return CardType.Visa;
        } else if (number.matches("5[1-5].*")) {
            return CardType.MasterCard;
        }
        return CardType.Other;
    }

    /**
     * 12 to 19 digits that pass the Luhn check.
     */
    private static boolean isValidNumber(String number) {
        // Digits are walked from the right, and every second one is doubled with 9 subtracted when
        // the result passes 9. For "4111111111111111", eight undoubled ones give 8, seven doubled
        // ones give 14 and the doubled leading 4 gives 8. The sum is 30, so the number is valid.
        if (number.length() < 12 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * The first day of the MM/YY month, or null when the text is no such month or the month is
     * over.
     */
    private static Date expirationOf(String text) {
        SimpleDateFormat format = new SimpleDateFormat("MM/yy");
        // Non-lenient parsing refuses months such as 13 or 00 instead of rolling them into the
        // next year. A two-digit year is placed by SimpleDateFormat's default century window.
        format.setLenient(false);
        try {
            Date expiration = format.parse(text);
            Calendar end = Calendar.getInstance();
            end.setTime(expiration);
            // The end is the first day of the following month, so a card passes through the last
            // day of its expiry month. For 07/YY, the end is 1 August of that year.
            end.add(Calendar.MONTH, 1);
            // Requiring exactly five characters refuses texts such as "7/30" that parse would
            // still accept.
            return text.length() == 5 && end.after(Calendar.getInstance()) ? expiration : null;
        } catch (ParseException e) {
            return null;
        }
    }
}
