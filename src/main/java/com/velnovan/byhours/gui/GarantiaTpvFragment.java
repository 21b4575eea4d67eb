/*
 * Shows the payment-guarantee step of a hotel booking. It loads the current reservation, currency
 * and cancellation policy from HotelDataController, lets the user apply one or two promotional
 * codes, confirms the booking with the web service and then opens the external checkout activity.
 * VerifyCodPromoTask stores a verified code in the shared field code and rewrites the footer
 * price. ConfirmBookingTPVTask later reads code and the footer, stores the server reply in
 * confirmation, and only on success calls showZoozDialog, which needs that confirmation's
 * reference. onActivityCreated must run before any click, since it sets book, currency and the
 * listeners.
 */
package com.velnovan.byhours.gui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.byhours.R;
import com.velnovan.byhours.exceptions.BookingException;
import com.velnovan.byhours.exceptions.CodeVerificationException;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.CheckoutHelper;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.BookingConfirmation;
import com.velnovan.byhours.model.Code;
import com.velnovan.byhours.model.HotelCancellationPolicy;
import com.velnovan.byhours.ws.WSControllerClient;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.model.ZooZInvoice;

import java.io.IOException;
import java.util.Currency;

/**
 * Fragment acting as click listener for the reserve and promo-code buttons; the inner task classes
 * read and write its fields code, confirmation, book and the two flags directly.
 */
public class GarantiaTpvFragment extends Fragment implements OnClickListener{

	private TextView txtPrice;
	private TextView txtCancelationPolicy;
	private Button btnCodPromo;
	private Button btnReservation;
	private Book book;
	private FragmentActivity activity;
	/**
	 * Set once a promo code is verified; it makes the reserve click copy the footer price back
	 * into book before confirming.
	 */
	private boolean hasPromotionalPrice;
	/**
	 * Prevents stacked error dialogs: it is set when a booking error dialog is shown and cleared
	 * by that dialog's dismiss listener.
	 */
	private boolean isDialogShowing;
	/**
	 * Symbol plus "/" forms the suffix of stored prices, and that suffix is stripped again before
	 * parsing.
	 */
	private String currencySymbol;
	private Currency currency;

	/**
	 * Request code passed with the checkout intent; the result returns to the hosting activity's
	 * onActivityResult, because the activity, not the fragment, starts the checkout.
	 */
	public static int REQUEST_CODE_ZOOZ = 2;
	/**
	 * Last verified promo result, or null when none applies or after the user discards codes in
	 * showWarning.
	 */
	Code code;
	/**
	 * Server reply from the last booking confirmation; showZoozDialog reads its reference as the
	 * invoice number.
	 */
	BookingConfirmation confirmation;
	private HotelCancellationPolicy hotelCancellationPolicy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.garantia_tpv_fragment, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hasPromotionalPrice = false;
		activity = getActivity();
		// These values come from the shared HotelDataController singleton; book is the same object
		// later changed with prices and codes.
		book =  HotelDataController.getInstance(getActivity()).getCurrentReservation();
		currency = HotelDataController.getInstance(activity).getCurrency();
		currencySymbol = GuiUtil.normalizeSymbol(HotelDataController.getInstance(activity).getCurrency());
		// Policy stays null when none is stored, which leaves the fixed no-cancellations text set
		// in initComponents.
		if(HotelDataController.getInstance(getActivity()).getCurrentCancelationPolicy() != null){
			hotelCancellationPolicy = HotelDataController.getInstance(getActivity()).getCurrentCancelationPolicy();
		}
		initComponents();
		// The footer price is filled from book here; updatePrice later overwrites that text with
		// the discounted figure.
		GuiUtil.fillReservationFooter(getView(), book);
	}
	
	private void initComponents(){
		this.btnReservation = (Button) getView().findViewById(R.id.ReservationFooter_btnReserve);
		this.btnReservation.setOnClickListener(this);
		this.btnCodPromo = (Button) getView().findViewById(R.id.garantiaTpv_btnCodPromo);
		this.btnCodPromo.setOnClickListener(this);
		// The price label is looked up on the activity, as onClick and updatePrice also do, rather
		// than on this fragment's view.
		this.txtPrice = (TextView) getActivity().findViewById(R.id.ReservationFooter_txt_price);
		this.txtCancelationPolicy = (TextView) getView().findViewById(R.id.garantiaTpv_cancelationPolicyText);
		// Default text, replaced below when a policy response exists.
		this.txtCancelationPolicy.setText("No se admiten cancelaciones");
		if(hotelCancellationPolicy != null){
			this.txtCancelationPolicy.setText(this.hotelCancellationPolicy.getResponse());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ReservationFooter_btnReserve:
			// The footer holds the discounted price written by updatePrice; it is stripped of
			// symbols, parsed and stored as the booking price so the confirmation uses it.
			if(hasPromotionalPrice){
				String price = ((TextView) getActivity().findViewById(R.id.ReservationFooter_txt_price)).getText().toString();
				book.setPrice(String.valueOf(Float.parseFloat(GuiUtil.removeSymbols(price))));
			}
			new ConfirmBookingTPVTask(this.book).execute();
			break;
		case R.id.garantiaTpv_btnCodPromo:
			// A non-empty first code means a discount is already applied, so the user must agree
			// to discard it before entering new codes.
			if(book.getCode1()!= null && !book.getCode1().equals("")){
				showWarning();
			}else{
				showCodPromoDialog();
			}
		default:
			break;
		}
	}
	
	private void showZoozDialog(){
		Intent intent = new Intent(activity, CheckoutActivity.class);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_APP_KEY", 
				"YOUR_ZOOZ_APP_KEY");
		String s;
		// Prices may use a comma decimal separator; for example, if currencySymbol were "€",
		// "45,50€/" becomes "45.50€/" and then 45.5 once the suffix is removed.
		if(book.getPrice().contains(",")){
			s = book.getPrice().replace(",", ".");
		}else {
			s = book.getPrice();
		}
		double amount = Double.valueOf(s.replace(currencySymbol+"/", ""));

		// The invoice carries only the booking reference as its number, so confirmation must be
		// set before this runs.
		ZooZInvoice invoice = new ZooZInvoice();

		invoice.setInvoiceNumber(confirmation.getReference());

		intent.putExtra("com.elnerio.android.lib.ZOOZ_INVOICE", invoice);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_AMOUNT", amount);
		// ISO 4217 code from java.util.Currency, e.g. "EUR".
		intent.putExtra("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE", currency.getCurrencyCode());
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IS_SANDBOX", false);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED", false);

		intent.putExtra("com.elnerio.android.lib.ZOOZ_FORCE_PORTRAIT_ORIENTATION", true);
		// Intent extras with the same key overwrite each other, so this false value replaces the
		// true set above.
		intent.putExtra("com.elnerio.android.lib.ZOOZ_FORCE_PORTRAIT_ORIENTATION", false);

		String buttonAndHeaderColor = "" + this.getResources().getColor(R.color.dark_blue_label);

		// You may set the header title color
		intent.putExtra("com.elnerio.android.lib.ZOOZ_HEADER_TITLE_COLOR", "" + this.getResources().getColor(R.color.dark_blue_label));

		// Records entry to the payment step in analytics on a background thread while the checkout
		// starts.
		new VisitZooZTask().execute();

		/*
		 * Start the checkout activity window using startActivityForResult in order to get the results back inside
		 * onActivityResult
		 */
		activity.startActivityForResult(intent, REQUEST_CODE_ZOOZ);
	}
	
	/**
	 * Asks before discarding applied codes. On OK it clears code and both book codes, resets the
	 * footer to book's price and reopens the entry dialog; Cancel only closes the dialog.
	 */
	private void showWarning(){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.warning_dialog);
		Button btnOk = (Button) dialog.findViewById(R.id.WarningDialog_btnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.WarningDialog_btnCancel);
		
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showCodPromoDialog();
				((TextView) activity.findViewById(R.id.ReservationFooter_txt_price)).setText(book.getPrice());
				// Clearing code stops ConfirmBookingTPVTask from overriding the price with the old
				// discount.
				code = null;
				book.setCode1("");
				book.setCode2("");
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
	}
	
	/**
	 * The first radio button (the default) uses only field 1, and the second reveals field 2. The
	 * dialog stays open until verification succeeds, so error icons can be shown on it.
	 */
	private void showCodPromoDialog(){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.cod_promo_dialog);

		final EditText codPromo1 = (EditText) dialog.findViewById(R.id.CodPromoDialog_cod_promo_1);
		final EditText codPromo2 = (EditText) dialog.findViewById(R.id.CodPromoDialog_cod_promo_2);
		Button btnOk = (Button) dialog.findViewById(R.id.CodPromoDialog_btnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.CodPromoDialog_btnCancel);

		RadioButton check1 = (RadioButton) dialog.findViewById(R.id.CodPromoDialog_check_1);
		check1.setChecked(true);
		check1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching back to one code hides and empties field 2 and hides its error icon,
				// so a stale second code is not sent.
				if(isChecked && 	codPromo2.isShown()){
					codPromo2.setVisibility(LinearLayout.INVISIBLE);
					codPromo2.setText("");
					if(dialog.findViewById(R.id.CodPromoDialog_img_error2).isShown()){
						dialog.findViewById(R.id.CodPromoDialog_img_error2).setVisibility(ImageView.GONE);
					}
				}
			}
		});
		RadioButton check2 = (RadioButton) dialog.findViewById(R.id.CodPromoDialog_check_2);
		check2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked && !codPromo2.isShown()){
					codPromo2.setVisibility(LinearLayout.VISIBLE);
				}
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Field 2 text is sent even when hidden; it is empty then, because switching to
				// one code clears it.
				verifyCodes(codPromo1.getText().toString(), codPromo2.getText().toString(),dialog);
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Lets the anonymous OK listener start the verification task.
	 */
	protected void verifyCodes(String code1, String code2, Dialog dialog) {
		new VerifyCodPromoTask(code1,code2,dialog).execute();
	}

	/**
	 * Called after a successful verification. It marks the price as promotional and writes code's
	 * price to the footer with two decimals, e.g. 38.5 becomes "38.50" plus symbol and "/", using
	 * the default locale's decimal separator. It then stores the codes and the discount price on
	 * book.
	 */
	public void updatePrice(Code code, String code1, String code2) {
		this.hasPromotionalPrice = true;
		String s = book.getPrice();
		float oldPrice , newPrice;
		if(s.contains(",")){
			s = s.replace(",", ".");
		}
		oldPrice = Float.valueOf(s.replace(currencySymbol+"/", ""));
		newPrice = code.getPrice();
		((TextView) activity.findViewById(R.id.ReservationFooter_txt_price)).setText(String.format("%.2f",newPrice)+currencySymbol+"/");
		book.setCode1(code1);
		book.setCode2(code2);
		// Unlike the footer, this value is the raw float text, e.g. "38.5" plus symbol and "/".
		book.setPriceWithDiscount(code.getPrice()+currencySymbol +"/");
	}
	
	/**
	 * Analytics call run in the background; it returns nothing and touches no UI.
	 */
	class VisitZooZTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			FlurryController.userEnterIn("TPV");
			return null;
		}

	}

	/**
	 * Shows a progress dialog and sends book to the server. On success it stores confirmation in
	 * HotelDataController and CheckoutHelper before opening checkout; on failure it shows one
	 * error dialog.
	 */
	public class ConfirmBookingTPVTask extends AsyncTask<Void, Void, Void> {

		Book book;
		ProgressDialog dialog;
		String error;

		public ConfirmBookingTPVTask(Book book) {
			this.book = book;
		}

		@Override
		protected void onPreExecute() {
			// Generic message, kept unless doInBackground replaces it with a more specific one.
			error = activity.getResources().getString(R.string.error_msg);
			dialog = ProgressDialog.show(activity, null,"cargando");
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				//Si hay cod promocional setea el precio total con descuento
				if(code != null && code.getPrice() != 0){
					book.setPrice(String.format("%.2f",code.getPrice())+currencySymbol +"/");
				}
				confirmation = WSControllerClient.confirmBooking(activity, book);
			} catch (Exception e) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and
				// onCancelled shows the error dialog.
				cancel(true);
				// A BookingException supplies the server's message and an IOException becomes a
				// timeout text; any other exception keeps the generic message.
				if (e instanceof BookingException) {
					error = e.getMessage();
				} else if (e instanceof IOException) {
					error = "Connection Timeout";
				}
			}
			
			try{
				//Si hay confirmación registra la reserva en Flurry
				if(confirmation != null){
					FlurryController.bookingCompleteEvent(activity, book);
				}
			}catch(Exception e){
				Log.e(getActivity().getResources().getString(R.string.flurry_error), e.getMessage());
			}
			
			return null;
		}

		@Override
		protected void onCancelled() {
			Dialog dialog = GuiUtil.showErrorDialog(activity, error, false);
			// isDialogShowing is checked and set under the activity's lock; the dismiss listener
			// clears it so the next error can appear.
			synchronized (activity) {
				if (!isDialogShowing) {
					dialog.show();
					isDialogShowing = true;
				}
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isDialogShowing = false;
					}
				});
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (isCancelled()) {
				Dialog dialog = GuiUtil.showErrorDialog(activity, error, false);
				synchronized (activity) {
					if (!isDialogShowing) {
						dialog.show();
						isDialogShowing = true;
					}
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							isDialogShowing = false;
						}
					});
				}
			} else {
				// Success path: the confirmation is published to both shared holders before
				// payment, which reads the reference from confirmation.
				HotelDataController.getInstance(activity).setBookingConfirmation(confirmation);
				
				CheckoutHelper.getInstance().setBook(book);
				CheckoutHelper.getInstance().setBookConfirmation(confirmation);
				
				showZoozDialog();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Verifies the entered codes with the server while a loading view covers the dialog; the
	 * result goes into the fragment's code field.
	 */
	public class VerifyCodPromoTask extends AsyncTask<Void, Void, Void> {

		Dialog dialog;
		String error = getString(R.string.server_error);
		String code1, code2;

		public VerifyCodPromoTask(String code1, String code2, Dialog dialog) {
			this.code1 = code1;
			this.code2 = code2;
			this.dialog = dialog;
		}

		@Override
		protected void onPreExecute() {
			// Hides earlier error icons so only the outcome of this attempt is displayed.
			dialog.findViewById(R.id.CodPromoDialog_loading_container).setVisibility(LinearLayout.VISIBLE);
			hideInvalidIcons();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String [] codes= {code1, code2};
				// Both codes are sent together with book; code2 may be empty.
				code = WSControllerClient.verifyCodPromo(activity, codes, book);
			} catch (CodeVerificationException e) {
				// Any exception treats the codes as invalid; cancel routes control to onCancelled.
				cancel(true);
				e.printStackTrace();
			}catch (Exception e) {
				cancel(true);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			dialog.findViewById(R.id.CodPromoDialog_loading_container).setVisibility(LinearLayout.GONE);
			showInvalidIcons();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.findViewById(R.id.CodPromoDialog_loading_container).setVisibility(LinearLayout.GONE);
			// On success the dialog closes and a toast appears, plural if a second code was
			// entered and singular otherwise, before updatePrice applies the discount.
			if(!isCancelled()){
				dialog.dismiss();
				showValidCodesMessage();
				updatePrice(code,code1,code2);
			}else{
				showInvalidIcons();
			}
			super.onPostExecute(result);
		}

		private void showValidCodesMessage() {
			if(code2 != null && !code2.equals("")){
				Toast.makeText(activity, getString(R.string.valid_codes), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, getString(R.string.valid_code), Toast.LENGTH_SHORT).show();
			}
		}

		public void hideInvalidIcons(){
			dialog.findViewById(R.id.CodPromoDialog_img_error1).setVisibility(ImageView.GONE);
			dialog.findViewById(R.id.CodPromoDialog_img_error2).setVisibility(ImageView.GONE);
		}

		/**
		 * Error icon 2 appears only when the second field is visible, that is, when two codes were
		 * requested.
		 */
		public void showInvalidIcons(){
			dialog.findViewById(R.id.CodPromoDialog_img_error1).setVisibility(ImageView.VISIBLE);

			if(dialog.findViewById(R.id.CodPromoDialog_cod_promo_2).isShown()){
				dialog.findViewById(R.id.CodPromoDialog_img_error2).setVisibility(ImageView.VISIBLE);
			}
		}
	}
}
