/*
 * Collects credit-card guarantee details for the booking held by HotelDataController, applies
 * optional promo codes and sends the confirmation request. Views are wired in initComponents once
 * the activity exists, and onClick sends each tap to the promo-code dialogs, the card-type picker
 * or the booking flow. VerifyCodPromoTask writes the shared code field, and updatePrice then
 * rewrites the footer price and the book's codes. ConfirmBookingTask reads that code, posts the
 * book in the background, reports analytics and, on success, replaces this screen with
 * ConfirmationFragment. Both tasks show errors from their main-thread callbacks.
 */
package com.velnovan.byhours.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.byhours.R;
import com.velnovan.byhours.exceptions.BookingException;
import com.velnovan.byhours.exceptions.CodeVerificationException;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.gui.utils.OriginHelper;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.BookingConfirmation;
import com.velnovan.byhours.model.Code;
import com.velnovan.byhours.model.Customer;
import com.velnovan.byhours.ws.WSControllerClient;
import com.emma.android.eMMa;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class GarantiaFragment extends Fragment implements
		OnClickListener {
	
	// CARDS
	private static final String AMEX = "Amex";
	private static final String MASTERCARD = "MasterCard";
	private static final String VISA = "Visa";
	private static final String MAESTRO = "Maestro";
	
	private TextView txtCard;
	private EditText etxtNameCard;
	private EditText etxtCardNum;
	private EditText etxtCode;
	private EditText etxtCardMonth;
	private EditText etxtCardYear;
	private Button btnReservation;
	private Button btnCodPromo;
	private TextView txtPrice;
	/**
	 * Last verified promo result; VerifyCodPromoTask sets it, showWarning clears it, and
	 * ConfirmBookingTask uses its price to override the booking price when non-zero.
	 */
	Code code;
	/**
	 * Set true by updatePrice; the reserve click then copies the footer's displayed discounted
	 * price into the book.
	 */
	private boolean hasPromotionalPrice;
	private String currencySymbol;
	private Book book;
	private Currency currency;
	private FragmentActivity activity;
	/**
	 * Guards against stacking error dialogs; set when one is shown, and reset by the dialog's
	 * dismiss listener.
	 */
	private boolean isDialogShowing = false;
	/**
	 * Written on the background thread by ConfirmBookingTask and read in its onPostExecute to
	 * publish the result and order.
	 */
	BookingConfirmation confirmation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Reports entry to this screen off the main thread; the task has no UI callbacks, so
		// running it before the view exists is harmless.
		new VisitGarantiaTask().execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.garantia, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		hasPromotionalPrice = false;
		this.activity = getActivity();
		eMMa.trackEvent(getActivity(), "16c23e4b3ee968b3e41dea01c30a8df6"); //ENTER GARANTIA
		// The book must be loaded before fillReservationFooter, which renders its data, and before
		// any click handler reads it.
		book = HotelDataController.getInstance(getActivity()).getCurrentReservation();	
		
		currency = HotelDataController.getInstance(activity).getCurrency();
		// Kept separately from currency: updatePrice strips the raw symbol when parsing and
		// appends this normalized symbol when displaying.
		currencySymbol = GuiUtil.normalizeSymbol(HotelDataController.getInstance(activity).getCurrency());
		
		initComponents();
		GuiUtil.fillReservationFooter(getView(), book);
	}
	
	private void initComponents(){
		// Button listeners are attached here, so no click handling exists until onActivityCreated
		// has run.
		btnReservation = (Button)getView().findViewById(R.id.ReservationFooter_btnReserve);
		btnReservation.setOnClickListener(this);
		btnCodPromo = (Button)getView().findViewById(R.id.garantia_btnCodPromo);
		btnCodPromo.setOnClickListener(this);
		// These lookups go through the activity, so they also find the footer and form views once
		// the fragment's layout is attached to it.
		txtPrice = (TextView)getActivity().findViewById(R.id.ReservationFooter_txt_price);
		etxtCardNum = (EditText)getActivity().findViewById(R.id.garantia_etxt_card_number);
		etxtCode = (EditText)getActivity().findViewById(R.id.garantia_etxt_card_cvc);
		etxtCardMonth = (EditText)getActivity().findViewById(R.id.garantia_etxt_exp_month);
		etxtCardYear = (EditText) getActivity().findViewById(R.id.garantia_etxt_exp_year);
		etxtNameCard = (EditText)getActivity().findViewById(R.id.garantia_etxt_card_name);
		txtCard = (TextView) getActivity().findViewById(R.id.garantia_etxt_card_type);
		// Number-only keyboards for card number, CVC and expiry fields; the name field keeps its
		// layout input type.
		etxtCardNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		etxtCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		etxtCardMonth.setInputType(InputType.TYPE_CLASS_NUMBER);
		etxtCardYear.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtCard.setOnClickListener(this);
	}
	
	/**
	 * Check for empty text fields
	 */
	public boolean checkForEmptyFields(){
		boolean noEmptyFields = true;
		if(etxtNameCard.getText().toString().equals("")){
			noEmptyFields = false;
		}else if(etxtCardNum.getText().toString().equals("")){
			noEmptyFields = false;
		}else if(etxtCardMonth.getText().toString().equals("")){
			noEmptyFields = false;
		}else if(etxtCardYear.getText().toString().equals("")){
			noEmptyFields = false;
		}else if(etxtCode.getText().toString().equals("")){
			noEmptyFields = false;
		}
		return noEmptyFields;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case  R.id.garantia_btnCodPromo:
				// A non-empty first code means a discount is already applied, so the user is asked
				// before it is replaced.
				if((book.getCode1() != null) && !book.getCode1().equals(""))
					showWarning();
				else
					showCodPromoDialog();
				break;
			case R.id.garantia_etxt_card_type:
				showCardListDialog();
				break;
			case R.id.ReservationFooter_btnReserve:
				if(checkForEmptyFields()){
					Customer customer = createCustomer();
					// The customer is stored on the shared reservation before the task starts, so
					// the request sends the card data just entered.
					HotelDataController.getInstance(getActivity()).getCurrentReservation().setCustomer(customer);
					Book book = HotelDataController.getInstance(getActivity()).getCurrentReservation();
					// The footer holds the discounted text written by updatePrice, and that text
					// becomes the price sent.
					if(hasPromotionalPrice){
						String price = ((TextView)getActivity().findViewById(R.id.ReservationFooter_txt_price)).getText().toString();
						book.setPrice(price);
					}
					new ConfirmBookingTask(book).execute();
				}else{
					Toast.makeText(getActivity(), getResources().getString(R.string.empty_fields), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
	
	private void showWarning() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(R.layout.warning_dialog);
		Button btnOk = (Button)dialog.findViewById(R.id.WarningDialog_btnOk);
		Button btnCancel = (Button)dialog.findViewById(R.id.WarningDialog_btnCancel);
		
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Accepting discards the applied discount. The footer goes back to book's original
				// price, and code and both code slots are cleared, so ConfirmBookingTask falls
				// back to the plain price.
				dialog.dismiss();
				showCodPromoDialog();
				((TextView)activity.findViewById(R.id.ReservationFooter_txt_price)).setText(book.getPrice());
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

	private void showCodPromoDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(R.layout.cod_promo_dialog);
		final EditText codPromo1 = (EditText)dialog.findViewById(R.id.CodPromoDialog_cod_promo_1);
		final EditText codPromo2 = (EditText)dialog.findViewById(R.id.CodPromoDialog_cod_promo_2);
		Button btnOk = (Button)dialog.findViewById(R.id.CodPromoDialog_btnOk);
		Button btnCancel = (Button)dialog.findViewById(R.id.CodPromoDialog_btnCancel);
		
		RadioButton check1 = (RadioButton)dialog.findViewById(R.id.CodPromoDialog_check_1);
		// Option one is preselected, so the dialog starts in single-code mode.
		check1.setChecked(true);
		check1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching back to one code clears the hidden second field, so a stale value is
				// not sent as code2, and hides its error icon.
				if(isChecked && codPromo2.isShown()){
					codPromo2.setVisibility(View.INVISIBLE);
					codPromo2.setText("");
					if(dialog.findViewById(R.id.CodPromoDialog_img_error2).isShown())
						dialog.findViewById(R.id.CodPromoDialog_img_error2).setVisibility(View.GONE);
				}
			}
		});
		
		RadioButton check2 = (RadioButton)dialog.findViewById(R.id.CodPromoDialog_check_2);
		check2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked && !codPromo2.isShown())
					codPromo2.setVisibility(View.VISIBLE);
				
			}
		});
		
		
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {						
				// The dialog stays open during verification; VerifyCodPromoTask dismisses it only
				// on success.
				verifyCodes(codPromo1.getText().toString(), codPromo2.getText().toString(), dialog);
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
	
	protected void verifyCodes(String code1, String code2, Dialog dialog) {
		new VerifyCodPromoTask(code1, code2, dialog).execute();
	}

	private void showCardListDialog() {
	    // The order of items is the order of the list shown; the tapped index selects the same
	    // array entry as the label text.
	    final CharSequence[] items = {
				    		AMEX,
				    		MAESTRO,
				    		MASTERCARD,
				    		VISA
	    					};
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    builder.setTitle(R.string.cardDiaogTitle);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	           txtCard.setText(items[item]);
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Crea un objeto Customer con los datos de la tarjeta de crédito
	 */
	private Customer createCustomer(){
		// Updates the reservation's existing Customer in place rather than creating one, so fields
		// set earlier, such as the email read after booking, are kept.
		Customer customer = HotelDataController.getInstance(getActivity()).getCurrentReservation().getCustomer();
		customer.setCardType(getCardIdByName(txtCard.getText().toString()));
		customer.setCard_number(etxtCardNum.getText().toString());
		customer.setCardName(etxtNameCard.getText().toString());
		customer.setCard_exp_month(etxtCardMonth.getText().toString());
		customer.setCard_exp_year(formatYear(etxtCardYear.getText().toString()));
		customer.setCard_cvc(etxtCode.getText().toString());
		return customer;
	}
	
	/**
	 * Only two-character entries get the "20" century prefix; four-digit years and any other
	 * length pass through unchanged.
	 */
	private String formatYear(String year){
		if(year.length() == 2){
			return "20"+year;
		}
		return year;
	}
	
	/**
	 * Maps the picker's label to the id string sent to the server, for example "Visa" gives "12"
	 * and "Amex" gives "1". Any unmatched label, including an unset one, gives "0".
	 */
	private String getCardIdByName(String cardName) {
		int id = 0; 
		if(cardName.equals(VISA)) {
			id = 12;
		} else if(cardName.equals(MAESTRO)) {
			id = 8;
		} 
		
		if(cardName.equals(MASTERCARD)) {
			id = 13;
		} else if(cardName.equals(AMEX)) {
			id = 1;
		}
		return id+"";
	}


	/**
	 * Puts an "HH:mm" time into one of five analytics buckets. Bounds are inclusive and the first
	 * match wins, so "12:00" falls into "08:00-12:00", not the next bucket.
	 */
	private String getHoraReservaTrack(String hours) throws ParseException{
		  
		  SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		  String horaReservaTrack = "";
		  
		  Date date1Start = sdf.parse("08:00");
		  Date date1End = sdf.parse("12:00");
		  Date date2Start = sdf.parse("12:00");
		  Date date2End = sdf.parse("16:00");
		  Date date3Start = sdf.parse("16:00");
		  Date date3End = sdf.parse("20:00");
		  Date date4Start = sdf.parse("20:00");
		  // The bucket runs to the last minute of the day: "00:00" would parse to its start.
		  Date date4End = sdf.parse("23:59");
		  Date date5Start = sdf.parse("00:00");
		  Date date5End = sdf.parse("08:00");
		 
		  // Throws ParseException when the input does not fit "HH:mm"; the caller's catch only
		  // logs it, so tracking is skipped.
		  Date timeToEntry = sdf.parse(hours);
		  
		  if(timeToEntry.compareTo(date1Start) >= 0 && timeToEntry.compareTo(date1End) <= 0) {
			  horaReservaTrack = "08:00-12:00";
		  }else if (timeToEntry.compareTo(date2Start) >= 0 && timeToEntry.compareTo(date2End) <= 0) {
			  horaReservaTrack = "12:00-16:00";
		  }else if (timeToEntry.compareTo(date3Start) >= 0 && timeToEntry.compareTo(date3End) <= 0) {
			  horaReservaTrack = "16:00-20:00";
		  }else if (timeToEntry.compareTo(date4Start) >= 0 && timeToEntry.compareTo(date4End) <= 0) {
			  horaReservaTrack = "20:00-00:00";
		  }else if (timeToEntry.compareTo(date5Start) >= 0 && timeToEntry.compareTo(date5End) <= 0) {
			  horaReservaTrack = "00:00-08:00";
		  }
		  
		  return horaReservaTrack;
	  }
	
	private String getPackTrack(String hours) {
		  String packTrack = "";
		  // Strips every "h" and adds a Spanish suffix, for example "3h" becomes "3 horas".
		  packTrack = hours.replaceAll("h", "")+" horas";
		  return packTrack;
	  }
	
	private String getBookingWindowTrack(String selectedDate, String selectedHour) throws ParseException {
		  String bookingWindowTrack = "";
		  
		  DateTime now = new DateTime(new Date());
		  
		  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		  Date dateToEntry = df.parse(selectedDate+" "+selectedHour);
		  DateTime entryDate = new DateTime(dateToEntry);
		  
		  // Whole days between now and the entry time. An entry later today gives 0, two days
		  // ahead gives "2 días", a week ahead gives "+4 días", and a past entry gives a negative
		  // count.
		  int difference = Days.daysBetween(now, entryDate).getDays();
		  
		  //Con 4 días o más de diferencia, damos directamente 4 dias.
		  if(difference >= 4)
		  {
			  bookingWindowTrack = "+4 días";
		  }else
		  {
			  bookingWindowTrack = difference+" días";
		  }		
		  
		  return bookingWindowTrack;
	  }
	
	
	  private void trackBookingToeMMa(String hour, String hotel, String checkIn, String pack, String day, String bookingWindow, String origin){
			// The keys are the attribute names sent to eMMa with the booking, so renaming one
			// changes the reported data.
			Map<String, String> map = new HashMap<String, String>();
			map.put("Hora reserva", hour);
			map.put("Hotel reservado", hotel);
			map.put("Hora Check in", checkIn);
			map.put("Pack", pack);
			map.put("Día de reserva", day);
			map.put("Booking Window", bookingWindow);
			map.put("Origen Venta", origin);
			
			eMMa.trackExtraUserInfo(getActivity(), map); 
	  }
		
		public void showErrorDialog(String error){		
			  // Built on the stored activity, not getActivity(), so the same reference is used as
			  // elsewhere in the fragment.
			  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			  builder.setMessage(error)
			         .setCancelable(false)
			         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
			         });
			  AlertDialog alert = builder.create();
			  alert.show();
		  }
		
	/**
	 * Called on the main thread after a successful verification. Sets the promotional flag, shows
	 * the code's price in the footer and records the codes and discounted price on the book.
	 */
	public void updatePrice(Code code, String code1, String code2) {
		hasPromotionalPrice = true;
		final String format;
		
		// A comma decimal separator is turned into a dot so the price text can be parsed as a
		// float.
		if(book.getPrice().contains(","))
			format = book.getPrice().replace(",", ".");
		else 
			format = book.getPrice();
		
		Float.valueOf(format.replace(currency.getSymbol()+"/", ""));
    	
		// The displayed price comes from the verified code, not from the book's parsed price.
		float price = code.getPrice();
    		
		((TextView)activity.findViewById(R.id.ReservationFooter_txt_price)).
			setText(String.format("%.2f", price).replaceAll(",", ".")+currencySymbol+"/");
		book.setCode1(code1);
		book.setCode2(code2);
		book.setPriceWithDiscount(GuiUtil.formatPrice(code.getPrice(), activity));
	}
	
	
	/**
	 * Sends the current book to the server behind a progress dialog. A failure cancels the task
	 * and stores a message in error; success hands the confirmation to the next screen.
	 */
	class ConfirmBookingTask extends AsyncTask<Void, Void, Void>{
		Book book;
		String error;
		ProgressDialog dialog;
		
		public ConfirmBookingTask(Book book) {
			this.book = book;
		}
		
		@Override
		protected void onPreExecute() {
			// Default message, kept for any failure that is neither a BookingException nor an
			// IOException.
			error = activity.getResources().getString(R.string.error_msg);
			dialog = ProgressDialog.show(activity, null, "cargando");
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{				
				if((code != null) && (code.getPrice() != 0)){
					// A non-zero verified code price replaces the book price just before sending,
					// whatever the footer text held.
					book.setPrice(GuiUtil.formatPrice(code.getPrice(), activity));
				}
					
				confirmation = WSControllerClient.confirmBooking(activity, book);
			}catch (Exception e) {
				eMMa.trackEvent(getActivity(), "702172911646a3e27bc6e92701bd531b"); //ERROR CONFIRMING BOOKING
				if(dialog != null){
		    		if(dialog.isShowing())
		    			dialog.dismiss();
		    	}
				// Cancelling lets the error appear from the main-thread callbacks; the rest of
				// this method still runs, but tracking is guarded by the null check below.
				cancel(true);
				if(e instanceof BookingException)
					error = e.getMessage();
				else if(e instanceof IOException){
					e.printStackTrace();
					error = "Connection Timeout";
				}
			}
			
			try{
				// Analytics run only when a confirmation arrived. Any exception here, such as a
				// bad time format, is logged and does not affect the booking result.
				if(confirmation != null){
					FlurryController.bookingCompleteEvent(activity, book);				
					Calendar cal = Calendar.getInstance();			
					// Hour and minute are not zero-padded, for example 9:05 becomes "9:5", which
					// the lenient "HH:mm" parse still reads as 09:05.
					String hour = cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE);
					String horaReservaTrack = getHoraReservaTrack(hour);
					trackBookingToeMMa(horaReservaTrack, 
									   book.getHotelName(), 
									   getHoraReservaTrack(book.getTimeEntry()), 
									   getPackTrack(book.getHours()), 
									   book.getDayOfMonth(), 
									   getBookingWindowTrack(book.getSelectedDate(), book.getTimeEntry()), 
									   OriginHelper.getInstance().getOrigin());				
				}
			}catch (Exception e) {
				Log.e(getActivity().getResources().getString(R.string.flurry_error), e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			Dialog dialog = GuiUtil.showErrorDialog(activity, error, false);
			
			// Locks on the shared activity so the check and set of isDialogShowing happen
			// together; the second dialog is created but only shown when none is visible.
			synchronized (activity) {
				if(!isDialogShowing){
					dialog.show();
					isDialogShowing = true;
				}
				// Setting the listener even on an unshown dialog is harmless, since it fires only
				// on dismiss of the dialog that was shown.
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
			if(this.dialog != null){
				if(this.dialog.isShowing())
					this.dialog.dismiss();
			}
			// Same error path as onCancelled, so the message appears whichever callback runs after
			// cancellation, and isDialogShowing keeps it to one dialog.
			if(isCancelled()){
				Dialog dialog = GuiUtil.showErrorDialog(activity, error, false);
				synchronized (activity) {
					if(!isDialogShowing){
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
			}else{	
				// Must be stored before attaching ConfirmationFragment, which reads the
				// confirmation from the controller.
				HotelDataController.getInstance(getActivity()).setBookingConfirmation(confirmation);
				GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment, new ConfirmationFragment());
				
				// The price is parsed after removing symbols, so a price text that still has
				// non-numeric characters would throw here on the main thread.
				eMMa.startOrder(getActivity(), confirmation.getReference(), book.getCustomer().getEmail(), Float.parseFloat(GuiUtil.removeSymbols(book.getPrice())));
				eMMa.addProduct(confirmation.getReference(), book.getHotelData().getHotel().getName(), 1, Float.parseFloat(GuiUtil.removeSymbols(book.getPrice())));
				eMMa.trackOrder(getActivity());
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Checks the entered codes against the server for the current book while the dialog shows a
	 * loading container; success applies the discount, failure marks the inputs invalid.
	 */
	public class VerifyCodPromoTask extends AsyncTask<Void, Void, Void> {
		
		Dialog dialog;
		String code1;
		String code2;
		String error;
		
		public VerifyCodPromoTask(String code1, String code2, Dialog dialog) {
			// Calls getString, so the task has to be created while the fragment is attached.
			error = getString(R.string.server_error);
			this.code1 = code1;
			this.code2 = code2;
			this.dialog = dialog;
		}
		
		@Override
		protected void onPreExecute() {
			dialog.findViewById(R.id.CodPromoDialog_loading_container).setVisibility(View.VISIBLE);
			// Clears error marks from any earlier attempt before the new request.
			hideInvalidIcons();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String[] codes = {code1, code2};
				// Both codes are always sent, and an unused second field arrives as an empty
				// string; the result goes into the fragment's code field, shared with the booking
				// task.
				code = WSControllerClient.verifyCodPromo(activity, codes, book);
			} catch (CodeVerificationException e) {
				// Both catches do the same thing, so every failure, whether rejection or network,
				// shows as invalid codes.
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
			dialog.findViewById(R.id.CodPromoDialog_loading_container).setVisibility(View.GONE);
			showInvalidIcons();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dialog.findViewById(R.id.CodPromoDialog_loading_container).setVisibility(View.GONE);
			if(!isCancelled()){
				dialog.dismiss();
				showValidCodesMessage();
				// updatePrice comes after the success toast and reads code written by
				// doInBackground.
				updatePrice(code, code1, code2);
			}else
				showInvalidIcons();
			
			super.onPostExecute(result);
		}

		private void showValidCodesMessage() {
			// The plural message is chosen only when a non-empty second code was sent.
			if((code2 != null) && !code2.equals(""))
				Toast.makeText(activity, getString(R.string.valid_codes), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(activity, getString(R.string.valid_code), Toast.LENGTH_SHORT).show();
		}
		
		public void hideInvalidIcons(){
			dialog.findViewById(R.id.CodPromoDialog_img_error1).setVisibility(View.GONE);
			dialog.findViewById(R.id.CodPromoDialog_img_error2).setVisibility(View.GONE);
		}
		
		public void showInvalidIcons(){
			dialog.findViewById(R.id.CodPromoDialog_img_error1).setVisibility(View.VISIBLE);
			// The second error icon appears only when the second field is visible, that is in
			// two-code mode.
			if(dialog.findViewById(R.id.CodPromoDialog_cod_promo_2).isShown())
				dialog.findViewById(R.id.CodPromoDialog_img_error2).setVisibility(View.VISIBLE);
		}
	}
	
	
	class VisitGarantiaTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Records screen entry under the label "Datos pago"; nothing is returned or shown.
			FlurryController.userEnterIn("Datos pago");
			return null;
		}
		
	}
}
