/*
 * Builds and runs the payment confirmation screen for a fund source already chosen and stored in
 * BaseRequest. The screen shows that source's icon and label, an optional CVV field with a help
 * dialog, and a pay or authorize button. createView builds the widgets from BaseRequest flags.
 * bindFundSource then fills them, so it needs createView to have run first. A click on the button
 * checks the CVV and starts one task picked by fund source type and request flags. saveState
 * writes the CVV text, the error message and dialog-dismissal flags to static fields, which
 * bindFundSource reads and clears when restoring a recreated view.
 */
package com.elnerio.android.lib.cvvpayment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.ui.widgets.ActionButton;
import com.elnerio.android.lib.ui.widgets.DividerView;
import com.elnerio.android.lib.ui.widgets.RoundedBackground;
import com.elnerio.android.lib.util.AppState;
import com.elnerio.android.lib.util.CardValidator;
import com.elnerio.android.lib.util.DisplayUtils;
import com.elnerio.android.lib.util.ImageLoader;
import com.elnerio.android.lib.util.NumericKeyListener;
import com.elnerio.android.lib.util.PreferenceStore;
import com.elnerio.android.lib.util.ProcessPaymentTask;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.SubmitFundSourceTask;
import com.elnerio.android.lib.util.SubmitPaymentTask;
import com.elnerio.android.lib.model.BankAccount;
import com.elnerio.android.lib.model.CardPayment;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.CarrierBillingFundSource;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.model.QiwiFundSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One click listener serves both the pay button and the CVV help button; onClick tells them apart
 * by the view ids assigned in createView.
 */
public class CardPaymentView extends BasePaymentView implements View.OnClickListener {

  // State kept across a recreation of the view
  static boolean cvvHelpDismissed = false;
  /**
   * Set by dismissError. A restoring bindFundSource reads it, drops the stale errorDialog
   * reference and resets the flag.
   */
  private static boolean errorDismissed = false;
  /**
   * Null until the first saveState call. A restoring bindFundSource dereferences it, so a restore
   * relies on saveState having run before.
   */
  private static Map<String, String> savedState = null;
  /**
   * Map key for the CVV text in savedState.
   */
  private static String cvvKey = "cardCVV";
  /**
   * Map key for errorMessage in savedState.
   */
  private static String errorMessageKey = "errorMessage";

  // Parameters for basic payment flow
  String currencyCode;
  /**
   * Copied from the TRX_GUID entry only outside authorize mode, or in onBackPressed. In authorize
   * mode it stays null after binding.
   */
  private String transactionGuid;
  /**
   * Loaded only outside authorize mode. Otherwise it stays 0.0 when it is passed to the submit
   * tasks.
   */
  private double payAmount;

  /**
   * Package-visible so CvvAuthorizeTask can pick its request by this object's type.
   */
  FundSource fundSource;
  private TextView headerLabel;
  private ImageView fundSourceIcon;
  private TextView fundSourceLabel;
  private RelativeLayout cvvContainer;
  private EditText cvvInput;
  private MessageDialog helpDialog;
  private MessageDialog errorDialog;
  /**
   * Package-visible so CvvAuthorizeTask can disable it while a request runs and re-enable it when
   * the request ends.
   */
  ActionButton payButton;
  private ImageButton helpButton;
  private RelativeLayout.LayoutParams buttonParams;
  /**
   * Assigned in bindFundSource and read by CvvDismissListener. The help dialog can be opened only
   * after bindFundSource has run, because that click listener is set in createView but the dialog
   * path depends on this field.
   */
  InputMethodManager inputMethodManager;
  /**
   * Filled when CVV validation fails. It survives recreation through savedState and is shown by
   * showError.
   */
  private String errorMessage;

  /**
   * Log tag that CvvAuthorizeTask also uses.
   */
  static final String TAG = CardPaymentView.class.getSimpleName();

  /**
   * The context comes from the activity held by the AppState singleton.
   */
  public CardPaymentView() {
    super(AppState.getInstance().getActivity());
  }

  /**
   * Fills the widgets built by createView with data from BaseRequest, sets the pay button listener
   * and, when restoring, reapplies the saved CVV, error message and dialog state.
   */
  @SuppressWarnings("deprecation")
  public final void bindFundSource() {
    // A restored view keeps the guid of the payment under way, so a retry is not a new transaction.
    if (!restoring) {
      BaseRequest.getInstance().put("TRX_GUID", UUID.randomUUID().toString());
    }
    this.inputMethodManager =
        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The currency is read in both modes; the amount and guid below are read only when not
    // authorizing.
    currencyCode = BaseRequest.getInstance().getString("CURRENCY_CODE");
    if (!BaseRequest.getInstance().getBoolean("IS_AUTHORIZE")) {
        payAmount = BaseRequest.getInstance().getDouble("PAY_AMOUNT");
        // Makes sure a guid exists even on a restore where none was stored.
        if (StringUtils.isEmpty(BaseRequest.getInstance().getString("TRX_GUID"))) {
            BaseRequest.getInstance().put("TRX_GUID", UUID.randomUUID().toString());
        }
        transactionGuid = BaseRequest.getInstance().getString("TRX_GUID");
    }
    
    // Only a FundSource value replaces the field; anything else keeps the value createView read.
    Object chosen = BaseRequest.getInstance().get("SELECTED_FUND_SOURCE");
    if ((chosen != null) && (chosen instanceof FundSource)) {
      fundSource = (FundSource) chosen;
      // An approved source with a PIN requirement gets a "next" label, because onClick then moves
      // to another step instead of paying, unless the source id is 0. The donate labels apply only
      // when this first case is not taken.
      if (fundSource.getStatus() == FundSourceStatus.APPROVED && BaseRequest.getInstance().getBoolean("IS_PIN_REQUIRED")) {
        payButton.setText(ResourceUtils.getString(R.string.next_button));
      } else if (BaseRequest.getInstance().getBoolean("DONATE_TEXT")) {
        payButton.setText(ResourceUtils.getString(R.string.donate));
        headerLabel.setText(ResourceUtils.getString(R.string.donate_with));
      }
      if (fundSource instanceof PayPalFundSource) {
        fundSourceIcon.setImageBitmap(ResourceUtils.getBitmap(fundSource.getIconResId()));
        fundSourceLabel.setText(fundSource.getName());
      } else if (fundSource instanceof QiwiFundSource) {
        fundSourceIcon.setImageBitmap(ResourceUtils.getBitmap(fundSource.getIconResId()));
        fundSourceLabel.setText(((QiwiFundSource) fundSource).getDisplayName());
      } else if (fundSource instanceof CardPayment) {
        // Same condition as requiresCvv in createView, so cvvInput exists here. Stored cards of
        // every type except the one excluded here have their limit cut from 4 to 3 digits, so a
        // fourth digit is rejected as it is typed.
        if (fundSource.getId() > 0 && ((CardPayment) fundSource).getCardType() != CardType.AmericanExpress) {
          InputFilter[] filterArray = new InputFilter[1];
          filterArray[0] = new InputFilter.LengthFilter(3);
          cvvInput.setFilters(filterArray);
        }

        fundSourceIcon.setImageBitmap(ResourceUtils.getBitmap(fundSource.getIconResId()));
        String lastFour = ((CardPayment) fundSource).getLastFour();
        // For example, last four "1234" gives the label "**** 1234 ", with a trailing space.
        fundSourceLabel.setText("**** " + lastFour + " ");
      } else if (fundSource instanceof KlarnaFundSource) {
        ImageLoader.loadLogo(getContext(), fundSourceIcon);
        fundSourceLabel.setText(fundSource.getName());
      } else if (fundSource instanceof CarrierBillingFundSource) {
        CarrierBillingFundSource cbfs = (CarrierBillingFundSource) fundSource;
        fundSourceIcon.setImageBitmap(cbfs.getLogo());
        // The label is the prefix string, then the operator name stored in BaseRequest, then the
        // suffix string.
        fundSourceLabel.setText(ResourceUtils.getString(R.string.carrier_billing_pay_prefix)
            + BaseRequest.getInstance().getString("MOBILE_OPERATOR_NAME")
            + ResourceUtils.getString(R.string.carrier_billing_pay_suffix));
      } else if (fundSource instanceof DwollaFundSource) {
        DwollaFundSource dfs = (DwollaFundSource) fundSource;
        fundSourceIcon.setImageBitmap(ResourceUtils.getBitmap(dfs.getIconResId()));
        fundSourceLabel.setText("Dwolla");
      } else if (fundSource instanceof BankAccount) {
        BankAccount bfs = (BankAccount) fundSource;
        String accountNumber = bfs.getAccountNumber();
        // Example: "123456789" is shown as "**** 6789". A number of 4 characters or fewer is shown
        // whole.
        if (accountNumber.length() > 4) {
          fundSourceLabel.setText(
              "**** " + accountNumber.substring(accountNumber.length() - 4, accountNumber.length()));
        } else {
          fundSourceLabel.setText(accountNumber);
        }
        fundSourceIcon.setImageBitmap(ResourceUtils.getBitmap(bfs.getIconResId()));
      }
    }
    // The pay listener is attached here, not in createView, so pay clicks are handled only after
    // binding.
    payButton.setOnClickListener(this);

    if (restoring) {
      if (cvvInput != null) {
        // cvvInput is null when the source needs no CVV row, and then no text is restored.
        cvvInput.setText(savedState.get(cvvKey));
      }

      // Restores the message so a later showError call can show it again.
      errorMessage = savedState.get(errorMessageKey);

      // saveState closed the help dialog through dismissCvvHelp. The reference is dropped so
      // isHelpShowing reports false, and the flag is reset so later user dismissals reopen the
      // keyboard again.
      if (cvvHelpDismissed) {
        helpDialog = null;
        cvvHelpDismissed = false;
      }
      if (errorDismissed) {
        errorDialog = null;
        errorDismissed = false;
      }

      // The map is emptied after use, so a second restore without a fresh saveState gets null for
      // both keys.
      savedState.clear();
    }
  }
  
  @Override
  protected final View createView() {
    Object chosen = BaseRequest.getInstance().get("SELECTED_FUND_SOURCE");
    if ((chosen != null) && (chosen instanceof FundSource)) {
      fundSource = (FundSource) chosen;
    }
    boolean isPortrait = BaseRequest.getInstance().getBoolean("IS_PORTRAIT");
    boolean isForcePortrait = BaseRequest.getInstance().getBoolean("IS_FORCE_PORTRAIT");
    boolean isTablet = BaseRequest.getInstance().getBoolean("IS_TABLET");

    // The CVV row is built only for card sources with a positive id. A card with id 0 or below,
    // and every other source type, gets none.
    boolean requiresCvv = fundSource instanceof CardPayment && fundSource.getId() > 0;
    
    // Main, all encompassing Relative Layout
    RelativeLayout view = new RelativeLayout(getContext());
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT);
    param.gravity = Gravity.CENTER_HORIZONTAL;
    view.setLayoutParams(param);
    view.setGravity(Gravity.CENTER_HORIZONTAL);
    view.setBackgroundColor(0xFFEEEEEE);

    // Header Specifics
    HeaderView header = new HeaderView(getContext());
    // These ids anchor the relative layout rules. Ids 11 and 12 are also the cases in onClick.
    header.setId(60);
    view.addView(header, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT));

    // Divider line below header
    int padding = DisplayUtils.dpToPx(10);
    DividerView positionBarDividerLine = new DividerView(getContext(), true);
    positionBarDividerLine.setId(61);
    RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
    dividerParam.setMargins(padding, 0, padding, 0);
    dividerParam.addRule(RelativeLayout.BELOW, header.getId());
    view.addView(positionBarDividerLine, dividerParam);

    // Pay Button below
    payButton = new ActionButton(getContext());
    // The id is set before the scroll view is laid out so the content can be placed ABOVE the
    // button. RelativeLayout resolves the rule by id even though the button is added later.
    payButton.setId(11);
    
    // The Scroll View containing all content except the payment button and footer
    ScrollView content = new ScrollView(getContext());
    content.setVerticalScrollBarEnabled(true);
    content.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
    LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    RelativeLayout.LayoutParams contentRelativeParam = new RelativeLayout.LayoutParams(contentParam);
    contentRelativeParam.addRule(RelativeLayout.BELOW, positionBarDividerLine.getId());
    contentRelativeParam.addRule(RelativeLayout.ABOVE, payButton.getId());
    contentRelativeParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    view.addView(content, contentRelativeParam);

    // The linear container for all elements inside of the scrollview
    LinearLayout scrollContentContainer = new LinearLayout(getContext());
    scrollContentContainer.setOrientation(LinearLayout.VERTICAL);
    scrollContentContainer.setGravity(Gravity.CENTER);
    FrameLayout.LayoutParams scrollContentParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT);
    scrollContentParam.gravity = Gravity.CENTER;
    int spacing = DisplayUtils.dpToPx(5);
    scrollContentContainer.setPadding(0, spacing, 0, 0);
    content.addView(scrollContentContainer, scrollContentParam);

    // The balance title label, to be populated later
    headerLabel = new TextView(getContext());

    // Tablet in portrait or forced portrait uses 23sp text with 20dp bottom padding. Tablet
    // landscape and phones use 14sp.
    if (isTablet) {
      if (isPortrait || isForcePortrait) {
        headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        headerLabel.setPadding(0, 0, 0, DisplayUtils.dpToPx(20));
      } else {
        headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        
      }
    } else {
      headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
    // Authorize mode only adds a payment option, so the heading and, further down, the button text
    // change to match.
    boolean isAuthorize = BaseRequest.getInstance().getBoolean("IS_AUTHORIZE");
    if (!isAuthorize) {
        headerLabel.setText(ResourceUtils.getString(R.string.pay_with));
    } else {
        headerLabel.setText(ResourceUtils.getString(R.string.payment_type_added));
    }
    headerLabel.setTypeface(Typeface.DEFAULT);
    headerLabel.setTextColor(0xFF221F1F);
    headerLabel.setGravity(Gravity.CENTER_HORIZONTAL);
    LinearLayout.LayoutParams topMessageParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT);
    scrollContentContainer.addView(headerLabel, topMessageParam);
    
    // Payment method icon
    fundSourceIcon = new ImageView(getContext());
    int fundPadding = DisplayUtils.dpToPx(1);
    fundSourceIcon.setPadding(fundPadding, fundPadding, fundPadding, fundPadding);
    LinearLayout.LayoutParams fundSourceParam;
    // Icon size in dp: 350x220 on a tablet in portrait, 197x123 on a tablet in landscape, 180x110
    // on a phone.
    if (isTablet) {
      
      if (isPortrait || isForcePortrait) {
        fundSourceParam = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(350), DisplayUtils.dpToPx(220));
        fundSourceParam.bottomMargin = DisplayUtils.dpToPx(20);
      } else {
        
        fundSourceParam = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(197), DisplayUtils.dpToPx(123));
        
      }
    } else {
      fundSourceParam = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(180), DisplayUtils.dpToPx(110));
    }

    fundSourceParam.gravity = Gravity.CENTER_HORIZONTAL;
    scrollContentContainer.addView(fundSourceIcon, fundSourceParam);
    
    // Payment method name labels
    fundSourceLabel = new TextView(getContext());
    if (isTablet) {
      if (isPortrait || isForcePortrait) {
        fundSourceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
      } else {
        fundSourceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      }
    } else {
      fundSourceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
    fundSourceLabel.setTypeface(Typeface.DEFAULT);
    fundSourceLabel.setTextColor(0xFF221F1F);
    fundSourceLabel.setGravity(Gravity.CENTER_HORIZONTAL);
    // 5dp vertical padding everywhere except on a phone in landscape, which gets 1dp to save
    // height.
    if (isPortrait || isForcePortrait || isTablet) {
      fundSourceLabel.setPadding(padding, DisplayUtils.dpToPx(5), padding, DisplayUtils.dpToPx(5));
    } else {
      fundSourceLabel.setPadding(padding, fundPadding, padding, fundPadding);
    }
    scrollContentContainer.addView(fundSourceLabel, LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT);

    // Without this row, cvvInput and helpButton are never assigned here. onClick reads cvvInput
    // only under the same card-and-positive-id condition.
    if (requiresCvv) {
      // Container for CVV
      cvvContainer = new RelativeLayout(getContext());
      RelativeLayout.LayoutParams cvvContainerParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
              LayoutParams.WRAP_CONTENT);
      cvvContainerParam.bottomMargin = spacing;
      cvvContainerParam.topMargin = spacing;
      scrollContentContainer.addView(cvvContainer, cvvContainerParam);
      
      // CVV Input Layout
      RelativeLayout cvvInputContainer = new RelativeLayout(getContext());
      cvvInputContainer.setId(13);
      cvvInputContainer.setGravity(Gravity.CENTER);
      RelativeLayout.LayoutParams cvvInputContainerParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
              LayoutParams.WRAP_CONTENT);
      cvvInputContainerParam.addRule(RelativeLayout.CENTER_IN_PARENT);
      int offscreenPadding = DisplayUtils.dpToPx(5);
      cvvInputContainerParam.rightMargin = offscreenPadding;
      cvvContainer.addView(cvvInputContainer, cvvInputContainerParam);

      // The CVV input itself
      cvvInput = new EditText(getContext());
      int cvvWidth = DisplayUtils.dpToPx(isTablet ? 100 : 70);
      LinearLayout.LayoutParams cvvInputParam = new LinearLayout.LayoutParams(cvvWidth, LayoutParams.WRAP_CONTENT);
      cvvInput.setGravity(Gravity.CENTER);
      cvvInput.setHint(ResourceUtils.getString(R.string.cvv));
      InputFilter[] filterArray = new InputFilter[1];
      // Starts at 4 digits; bindFundSource narrows stored cards of most types to 3.
      filterArray[0] = new InputFilter.LengthFilter(4);
      cvvInput.setFilters(filterArray);
      if (isTablet) {
        cvvInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      } else {
        cvvInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      }
      cvvInput.setSingleLine(true);
      cvvInput.setKeyListener(new NumericKeyListener());
      cvvInputContainer.addView(cvvInput, cvvInputParam);

      // Container for the Info button (to appear to the right of the CVV input)
      RelativeLayout infoLayout = new RelativeLayout(getContext());
      infoLayout.setId(14);
      infoLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      RelativeLayout.LayoutParams infoParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
              LayoutParams.FILL_PARENT);
      infoParam.addRule(RelativeLayout.CENTER_VERTICAL);
      // The help button sits to the right of the centered input by referencing the input
      // container's id 13.
      infoParam.addRule(RelativeLayout.RIGHT_OF, cvvInputContainer.getId());
      cvvContainer.addView(infoLayout, infoParam);

      // CVV Info button itself
      helpButton = new ImageButton(getContext());
      int buttonWidth = DisplayUtils.dpToPx(30);
      int buttonHeight = DisplayUtils.dpToPx(30);
      LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
      buttonParam.gravity = Gravity.CENTER_VERTICAL;
      buttonParam.setMargins(DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(7));
      helpButton.setBackgroundDrawable(new RoundedBackground());
      helpButton.setClickable(true);
      // Id 12 sends the click to showCvvHelp through onClick.
      helpButton.setId(12);
      helpButton.bringToFront();
      helpButton.setOnClickListener(this);
      infoLayout.addView(helpButton, buttonParam);
    }

    FooterView footerTextView = new FooterView(getContext());
    footerTextView.setId(63);
    buttonParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

    // Tablets get 30dp side and 10dp vertical margins around the button; phones get 10dp and 5dp.
    if (isTablet) {
      if (isPortrait || isForcePortrait) {
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      }
      buttonParams.setMargins(DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10),
              DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(10));
    } else {
      buttonParams.setMargins(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5));
    }
    if (!isAuthorize) {
        payButton.setText(ResourceUtils.getString(R.string.pay_now));
    } else {
        payButton.setText(ResourceUtils.getString(R.string.authorize));
    }
    // The button is stacked above the footer by id 63, and the footer is pinned to the bottom,
    // which keeps the scroll view between the divider and the button.
    buttonParams.addRule(RelativeLayout.ABOVE, footerTextView.getId());
    view.addView(payButton, buttonParams);

    RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT);
    footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    view.addView(footerTextView, footerParams);
    return view;
  }

  /**
   * Saves the entered CVV and the error message and dismisses any dialog being shown.
   */
  public final void saveState() {

    // Each call replaces the map, so only the latest state is restored.
    savedState = new HashMap<String, String>();

    if (cvvInput != null) {
      // Stored only when the CVV row exists; otherwise a restore reads null for this key.
      savedState.put(cvvKey, cvvInput.getText().toString());
    }

    // save the error message for a later restore
    savedState.put(errorMessageKey, errorMessage);

    // Closing through dismissCvvHelp sets the flag first, so the dismiss listener does not force
    // the keyboard open during recreation.
    if (helpDialog != null && helpDialog.isShowing()) {
      dismissCvvHelp();
    }

    if (errorDialog != null && errorDialog.isShowing()) {
      dismissError();
    }
  }

  /**
   * True only while a help dialog created by showCvvHelp is on screen.
   */
  public final boolean isHelpShowing() {
    return (helpDialog != null && helpDialog.isShowing());
  }

  public final boolean isErrorShowing() {
    return (errorDialog != null && errorDialog.isShowing());
  }

  /**
   * Creates a dialog to display the error message.
   */
  public final void showError() {
    // Shows the current errorMessage in a new dialog; the previous errorDialog reference is
    // replaced.
    errorDialog = new MessageDialog(getContext(), ResourceUtils.getString(R.string.error), errorMessage, false, null, true);
    errorDialog.show();
  }

  /**
   * Creates a dialog to display the CVV information.
   */
  public final void showCvvHelp() {
    // The dialog shows an image of card CVV positions under the help text.
    ImageView cvvLogos = new ImageView(getContext());
    cvvLogos.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_cvvcards));
    LinearLayout.LayoutParams cvvLogosLayout = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(201),
        DisplayUtils.dpToPx(146));
    cvvLogosLayout.topMargin = DisplayUtils.dpToPx(10);
    cvvLogosLayout.gravity = Gravity.CENTER_HORIZONTAL;
    cvvLogos.setLayoutParams(cvvLogosLayout);
    helpDialog = new MessageDialog(getContext(), ResourceUtils.getString(R.string.cvv_help_title), ResourceUtils.getString(R.string.cvv_help),
        true, cvvLogos, true);
    // When the user dismisses the dialog, this listener reopens the soft keyboard for CVV entry.
    helpDialog.setOnDismissListener(new CvvDismissListener(this));
    helpDialog.show();
  }

  /**
   * Marks the error dialog as dismissed and dismisses it.
   */
  public final void dismissError() {
    // The flag is set before dismiss so that a restoring bindFundSource knows the dialog was
    // closed here. errorDialog must be non-null.
    errorDismissed = true;
    errorDialog.dismiss();
  }

  /**
   * Marks the CVV dialog as dismissed and dismisses it.
   */
  public final void dismissCvvHelp() {

    // Set before dismiss so CvvDismissListener, which reads it, skips reopening the keyboard.
    cvvHelpDismissed = true;
    helpDialog.dismiss();
  }

  /**
   * Creates a new transaction guid every time a back button is pressed.
   */
  @Override
  public void onBackPressed() {
    // A pay attempt after going back then carries a fresh guid, and the field is kept in step with
    // BaseRequest.
    BaseRequest.getInstance().put("TRX_GUID", UUID.randomUUID().toString());
    transactionGuid = BaseRequest.getInstance().getString("TRX_GUID");
    super.onBackPressed();
  }

  @Override
  public void onClick(final View v) {
    // The keyboard is hidden on every click, including the help button.
    hideKeyboard();
    switch (v.getId()) {
      // Handles a click on showing dialog help
      case 12:
        showCvvHelp();
        break;
      // Handles a click on submit button
      case 11:
        if (fundSource instanceof CardPayment) {
          CardPayment cardPayment = (CardPayment) fundSource;
          if (cardPayment.getId() > 0) {
            // Example: a stored card of the type not excepted below that fails the check gets the
            // message prefix + "3" + suffix. No task is started.
            if (!CardValidator.isValidCvv(cvvInput.getText().toString(), cardPayment.getCardType())) {
              int length = 3;
              if (cardPayment.getCardType() == CardType.AmericanExpress) {
                length = 4;
              }
              errorMessage = ResourceUtils.getString(R.string.cvv_wrong_prefix) + length
                  + ResourceUtils.getString(R.string.cvv_wrong_suffix);
              errorDialog = new MessageDialog(getContext(), ResourceUtils.getString(R.string.error), errorMessage, false, null, true);
              errorDialog.show();
              break;
            } else {
              // The valid CVV is stored on the card object, which the submit tasks receive.
              cardPayment.setCvv(cvvInput.getText().toString());
            }
          }
        }

        // True for an id of 0. It makes the approved-with-PIN branch below be skipped.
        boolean partialWhiteList = (fundSource.getId() == 0);
        // These two source types always go through fund source submission, even in authorize mode.
        if ((fundSource instanceof QiwiFundSource) || (fundSource instanceof DwollaFundSource)) {
          SubmitFundSourceTask fundSourceAdd = new SubmitFundSourceTask(getContext(),
              fundSource, transactionGuid, payAmount, currencyCode, null, this);
          fundSourceAdd.execute();
        } else {
          // Whether this stored key is empty changes which request CvvAuthorizeTask sends and the
          // flag passed to the payment tasks.
          String symmetricKey = PreferenceStore.get(getContext(), PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
          if (BaseRequest.getInstance().getBoolean("IS_AUTHORIZE")) {
            CvvAuthorizeTask task = new CvvAuthorizeTask(this, getContext(), symmetricKey);
            task.execute();
          } else {
            if (fundSource.getStatus() == FundSourceStatus.APPROVED && BaseRequest.getInstance().getBoolean("IS_PIN_REQUIRED") && !partialWhiteList) {
              goToStep(7);
            } else if (BaseRequest.getInstance().getPaymentSession() != null) {
              ProcessPaymentTask task = new ProcessPaymentTask(getContext(), fundSource, transactionGuid,
                      payAmount, currencyCode, !StringUtils.isEmpty(symmetricKey), this);
              task.execute();
            } else {
              SubmitPaymentTask paymentAdd = new SubmitPaymentTask(getContext(), fundSource,
                  transactionGuid, payAmount, currencyCode, (!StringUtils.isEmpty(symmetricKey)),
                  this, null);
              paymentAdd.execute();
            }
          }
        }

        break;
      default:
        break;
    }
  }

}
