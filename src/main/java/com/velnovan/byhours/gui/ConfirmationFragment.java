/*
 * Shows the outcome of a hotel booking and asks the web service to confirm it. The confirmation
 * task starts while the activity is being set up and shows a progress dialog right away. The
 * fragment then fills its views from the reservation held by HotelDataController and saves a
 * summary of the booking as JSON in shared preferences. When the task finishes, it stores the
 * returned BookingConfirmation back in the controller and writes its reference into the two
 * reference views. It shows an error dialog if the request failed or returned nothing.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.BookingConfirmation;
import com.velnovan.byhours.model.ExtraBook;
import com.velnovan.byhours.model.MyBook;
import com.velnovan.byhours.ws.WSControllerClient;
import com.emma.android.eMMa;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Currency;

/**
 * Both buttons use this fragment as their click listener, so onClick tells them apart by view id.
 */
public class ConfirmationFragment extends Fragment implements View.OnClickListener {


	/**
	 * Read from HotelDataController during setup, then replaced by the web service result in
	 * ConfirmationTask; the dismiss listener and onPostExecute check it for null to decide between
	 * success and failure.
	 */
	private BookingConfirmation bookingConfirmation;
	private Book book;
	private TextView tvLocalizer,tvHotelPrice;
	private TextView tvHotelName, tvHotelAddress, tvHotelHours,tvTotalPrice;
	private TextView tvCustomerName, tvCustomerSurname, tvCustomerEmail;
	private TextView tvBookDate, tvBookEntryTime, tvBookLocalizer,tvBookRoomTypeName;
	private ImageView image;
	private Currency currency;
	/**
	 * Holds the fragment most recently attached by onClick; it is replaced on every click.
	 */
	private Fragment fragment = null;
	private Activity activity;
	private Button btnExit;
	private Button btnShare;
	private ListView extrasListView;
	private String currencySymbol;
	/**
	 * Set by saveBook; while it is non-null, a later onActivityCreated on the same instance does
	 * not add the booking to the stored list again.
	 */
	private MyBook myBook;
	/**
	 * Shared by every error-dialog path in ConfirmationTask, so only one error dialog is shown at
	 * a time; each dialog's dismiss listener resets it.
	 */
	private boolean isDialogShowing = false;
	private final static String EMMA_STARTVIEW_CONFIRMATION_LABEL = "Confirmation";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sends the analytics event off the main thread; it runs once per fragment creation, not
		// on every view rebuild.
		new VisitConfirmationTask().execute();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.booking_confirmation, container,
				false);
        return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();

		book = HotelDataController.getInstance(getActivity())
				.getCurrentReservation();

        // For a hotel where isTpv() is true, the whole view stays hidden until onPostExecute makes
        // it visible after a confirmation arrives.
        if(book.getHotelData().getHotel().isTpv()) this.getView().setVisibility(View.GONE);
		currency = HotelDataController.getInstance(activity).getCurrency();
		currencySymbol = GuiUtil.normalizeSymbol(HotelDataController.getInstance(activity).getCurrency());

		// The buttons are looked up in the activity's layout, not in this fragment's view.
		btnExit = (Button) getActivity().findViewById(
				R.id.ConfirmationFragment_btnExit);
		btnExit.setOnClickListener(this);

		btnShare = (Button) getActivity().findViewById(R.id.ConfirmationFragment_btnShare);
		btnShare.setOnClickListener(this);
		// The share button starts out hidden, and nothing shown here makes it visible again.
		btnShare.setVisibility(View.GONE);

		// Ejecutar tarea asíncrona.
		new ConfirmationTask().execute();

		// The calls below run on the main thread before the task's onPostExecute can be delivered,
		// so the text views are assigned before the task writes the reference into them.
		book = HotelDataController.getInstance(getActivity())
				.getCurrentReservation();

		// This is the confirmation already stored in the controller, not the one the task is
		// fetching; hasExtras and the extras list below depend on it.
		bookingConfirmation = HotelDataController.getInstance(getActivity())
				.getBookingConfirmation();
		
		// Obtener Views
		tvLocalizer = (TextView) getView().findViewById(
				R.id.ConfirmationFragment_localizador_txt);
		tvHotelPrice = (TextView) getView().findViewById(R.id.ConfirmationFragment_txt_price);
		tvHotelAddress = (TextView) getView().findViewById(R.id.ConfirmationFragment_hotelAddress);
		tvHotelName = (TextView) getView().findViewById(R.id.ConfirmationFragment_hotelName);
		tvHotelHours = (TextView) getView().findViewById(R.id.ConfirmationFragment_txt_hours);
		image = (ImageView) getView().findViewById(R.id.ConfirmationFragment_hotelImage);
		tvCustomerEmail = (TextView) getView().findViewById(R.id.ConfirmationFragment_customerEmail);
		tvCustomerName = (TextView) getView().findViewById(R.id.ConfirmationFragment_customerName);
		tvCustomerSurname = (TextView) getView().findViewById(R.id.ConfirmationFragment_customersurName);
		tvBookDate = (TextView) getView().findViewById(R.id.ConfirmationFragment_day);
		tvBookEntryTime = (TextView) getView().findViewById(R.id.ConfirmationFragment_entryTime);
		tvBookLocalizer = (TextView) getView().findViewById(R.id.ConfirmationFragment_bookLocalizerNumber);
		tvBookRoomTypeName = (TextView) getView().findViewById(R.id.ConfirmationFragment_roomtypeName);
		tvTotalPrice = (TextView) getView().findViewById(R.id.ConfirmationFragment_totalPrice);
		tvTotalPrice.setText(getTotalPrice());

		if (hasExtras()) addExtrasViews(bookingConfirmation.getExtraBookList());
		else hideExtrasList();
		// The myBook null check stops a second entry from being written for this fragment instance.
		if (myBook == null) saveBook();
		fillHotelInfo();
		fillCustomerInfo();
		fillBookInfo();

		eMMa.checkForWebview(getActivity(), EMMA_STARTVIEW_CONFIRMATION_LABEL);
}

	private void hideExtrasList() {
		getView().findViewById(R.id.ConfirmationFragment_extrasContainer).setVisibility(View.GONE);
	}

	/**
	 * True only when the stored confirmation has a non-null, non-empty extras list.
	 */
	private boolean hasExtras() {
		return bookingConfirmation.getExtraBookList() != null
				&& !(bookingConfirmation.getExtraBookList().isEmpty());
	}
	
	/**
	 * If a discount code is set, the discounted price is used with every "/" removed and no extras
	 * added. Otherwise the total is computed as a number. Example: with symbol "€", an original
	 * price of "40€/" and extras of 5.5 and 10, the result is 40 + 15.5 = 55.5, shown as "55.50€"
	 * (the decimal separator follows the default locale). Text left over after removing symbol+"/"
	 * that is not a number makes Float.valueOf throw NumberFormatException.
	 */
	private String getTotalPrice() {
		String totalPrice  = "";
		if(book.getCode1()!=null && !book.getCode1().equals(""))
			totalPrice = book.getPriceWithDiscount().replace("/", "");
		else {
			float total;
			float extrasTotalPrice = 0f;
			if (bookingConfirmation.getExtraBookList()!=null && !bookingConfirmation.getExtraBookList().isEmpty()) {
				ArrayList<ExtraBook> extras = bookingConfirmation.getExtraBookList();
				for (ExtraBook current : extras) {
					extrasTotalPrice += current.getTotal_price();
				}
				// With extras, the original price is used instead of getPrice, and each extra's
				// total_price is added to it.
				String price = book.getOriginalPrice().replace(currencySymbol+"/", "");
				float bookPrice = Float.valueOf(price);
				total = extrasTotalPrice + bookPrice;
			} else {
				String price = book.getPrice().replace(currencySymbol+"/", "");
				total = Float.valueOf(price);
			}
			totalPrice = String.format("%.2f", total) + currencySymbol;
		}
		return totalPrice;
	}

	/**
	 * Rellena los datos del Hotel fila por fila.
	 */
	public void fillHotelInfo() {
		// The price shown here is computed the same way as the total price in onActivityCreated.
		loadImage();
		tvHotelPrice.setText(getTotalPrice());
	    tvHotelAddress.setText(book.getHotelData().getHotel()
					.getStreet());
		tvHotelName.setText(book.getHotelName());
		tvHotelHours.setText(book.getHours());
	}

	private void loadImage() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.fotocarga)
				.showImageForEmptyUri(R.drawable.fotocarga)
				.showImageOnFail(R.drawable.fotocarga)
				.cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer())
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Only the first image is used; a non-null list needs at least one entry because get(0) is
		// called on it.
		if(book.getHotelData().getImages()!=null)
		imageLoader.displayImage(book.getHotelData().getImages().get(0)
				.getName__cerca(), image,options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The loaded bitmap is cropped to 75 by 75 before it is shown; the stub image
				// covers failure and empty URIs.
				if(loadedImage!=null) {
					Bitmap bitmap = GuiUtil.cropBitmap(getActivity(), loadedImage, 75, 75);
					image.setImageBitmap(bitmap);
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Rellena los datos del Cliente.
	 */
	public void fillCustomerInfo() {
		tvCustomerEmail.setText(book.getCustomer().getEmail());
		tvCustomerName.setText(book.getCustomer().getName());
		tvCustomerSurname.setText(book.getCustomer().getSurname());
	}

	/**
	 * Rellena los datos de la reserva.
	 */
	public void fillBookInfo() {
		tvBookDate.setText(getFormattedDate());
		tvBookEntryTime.setText(book.getTimeEntry());
		// The confirmation is read again from the controller; if the task has not finished yet,
		// this is the earlier stored value or null, and onPostExecute later overwrites both
		// reference views.
		bookingConfirmation = HotelDataController.getInstance(activity).getBookingConfirmation();
		if (bookingConfirmation != null){
			tvBookLocalizer.setText(bookingConfirmation.getReference());
			tvLocalizer.setText(bookingConfirmation.getReference());
		}
		// Every ">" is removed from the room name before it is shown.
		if(book.getRoomName().contains(">"))
			tvBookRoomTypeName.setText(book.getRoomName().replace(">", ""));
		else
			tvBookRoomTypeName.setText(book.getRoomName());
	}

	/**
	 * Permite obtener la fecha en el formato: dia de la semana, dia, mes y año.
	 */
	private String getFormattedDate() {
		String date = "";
		String weekDay = book.getDayOfWeek();
		// Three-letter Spanish day and month codes are mapped to full names; an unknown code is
		// shown as it is. The result reads "<day name> <day number> de <month name> <year>".
		if (weekDay.equals("LUN"))
			weekDay = "Lunes";
		else if (weekDay.equals("MAR"))
			weekDay = "Martes";
		else if (weekDay.equals("MIE"))
			weekDay = "Míercoles";
		else if (weekDay.equals("JUE"))
			weekDay = "Jueves";
		else if (weekDay.equals("VIE"))
			weekDay = "Viernes";
		else if (weekDay.equals("SAB"))
			weekDay = "Sabado";
		else if (weekDay.equals("DOM"))
			weekDay = "Domingo";

		String month = book.getMonth();
		if (month.equals("ENE"))
			month = "Enero";
		else if (month.equals("FEB"))
			month = "Febrero";
		else if (month.equals("MAR"))
			month = "Marzo";
		else if (month.equals("ABR"))
			month = "Abril";
		else if (month.equals("MAY"))
			month = "Mayo";
		else if (month.equals("JUN"))
			month = "Junio";
		else if (month.equals("JUL"))
			month = "Julio";
		else if (month.equals("AGO"))
			month = "Agosto";
		else if (month.equals("SEP"))
			month = "Septiembre";
		else if (month.equals("OCT"))
			month = "Octobre";
		else if (month.equals("NOV"))
			month = "Noviembre";
		else if (month.equals("DIC"))
			month = "Diciembre";

		date = weekDay + " " + book.getDayOfMonth() + " de " + month + " "
				+ book.getYear();

		return date;

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ConfirmationFragment_btnExit:
			// Exit empties every fragment back stack before the home fragment is attached without
			// saving, so navigation starts over from home.
			LocalFragmentManager.getInstance(getActivity()).clearAllStacks();
			fragment = new HomeFragment();

			GuiUtil.showTabsAnimation(getActivity());
			GuiUtil.attachFragmentWithoutSaving(getActivity(),
					R.id.TabsActivity_fragment, fragment);
			break;
		case R.id.ConfirmationFragment_btnShare:
			fragment = new ShareBookFragment();

			eMMa.trackEvent(getActivity(), "421b010c6ee3504ed86104428da65c87\n");
			GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment,
					fragment);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Adds the current booking to a JSON array kept as a string under "myBooks". An empty or
	 * missing value gives "[<json>]". Otherwise the last two characters of the stored string are
	 * dropped and "} , <json>]" is appended. Example: "[{a}]" becomes "[{a" + "} , {b}]". This
	 * relies on the stored string ending with "}]".
	 */
	private void saveBook(){
		Gson gson = new Gson();
		myBook = createMyBook();
		
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	    
	    String myBooks;
	    String preferenceString = pref.getString("myBooks", "");
	    if(preferenceString.equals("")){
	    	myBooks= "[" + gson.toJson(myBook) + "]";	   
	    }else{
	    	myBooks= preferenceString.substring(0, preferenceString.length() - 2) + "} , " + gson.toJson(myBook) + "]";
	    }
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString("myBooks", myBooks);
	    // commit() writes synchronously on the calling thread, which here is the main thread.
	    editor.commit();
	}
	
	/**
	 * Builds the saved summary from the current reservation. The price follows the same
	 * discount-code rule as getTotalPrice but keeps it as text. The date is built as
	 * year-month-day using getNumericalMonth, for example "AGO" gives "08". Reference, extras and
	 * image URLs fall back to empty values when their sources are null.
	 */
	private MyBook createMyBook(){
		String name = book.getHotelName();
		String address = book.getHotelData().getHotel().getStreet();
		String hour = book.getTimeEntry();
		String price;
		if(book.getCode1()!=null && book.getCode1().length()!=0)
			price = book.getPriceWithDiscount().replace(currency.getSymbol()+"/", "");
		else
			price = book.getPrice().replace(currencySymbol+"/", "");

		String priceCurrency = currency.getCurrencyCode();
		String hours = book.getDuration() + "";
		String imageUrl ="";
		if(book.getHotelData().getImages()!=null)
			imageUrl = book.getHotelData().getImages().get(0).getName__cerca();
		String reference = "";
		if(bookingConfirmation != null && bookingConfirmation.getReference()!=null)
		reference = bookingConfirmation.getReference();
		String roomTypeName =  book.getRoomName();
		String email = book.getCustomer().getEmail(); 
		float lat = book.getHotelData().getHotel().getLat();
		float lng = book.getHotelData().getHotel().getLongitude();
		int hotelStars = book.getHotelData().getStar().getId();
		String date = book.getYear() + "-" + getNumericalMonth(book.getMonth()) + "-" + book.getDayOfMonth();
		ArrayList<ExtraBook> extraBooks = new ArrayList<ExtraBook>();
		if(bookingConfirmation!= null && bookingConfirmation.getExtraBookList()!=null)
			extraBooks = bookingConfirmation.getExtraBookList();
		String imageUrlLarge = "";
		if(book.getHotelData().getImages()!=null)
			imageUrlLarge = book.getHotelData().getImages().get(0).getName__lightbox();
		
		MyBook myBook = new MyBook(name, address, date, hour, price, priceCurrency, hours, imageUrl, reference, roomTypeName, hotelStars,lat,lng,extraBooks, email, imageUrlLarge);
		return myBook;
	}
	
	/**
	 * Maps a three-letter Spanish or English month code to a two-digit number. An unknown code is returned as
	 * it is.
	 */
	private String getNumericalMonth(String month){
			if(month.equals("ENE") || month.equals("JAN"))
				month = "01";
			else if(month.equals("FEB"))
				month = "02";
			else if (month.equals("MAR"))
				month = "03";
			else if (month.equals("ABR") || month.equals("APR"))
				month = "04";
			else if (month.equals("MAY"))
				month = "05";
			else if (month.equals("JUN"))
				month = "06";
			else if (month.equals("JUL"))
				month = "07";
			else if (month.equals("AGO") || month.equals("AUG"))
				month = "08";
			else if (month.equals("SEP"))
				month = "09";
			else if (month.equals("OCT"))
				month = "10";
			else if (month.equals("NOV"))
				month = "11";
			else if (month.equals("DIC") || month.equals("DEC"))
				month = "12";
		
		return month;
	}

	/**
	 * Each extra is inserted at index 0, so the rows appear in the reverse order of the list.
	 */
	private void addExtrasViews(ArrayList<ExtraBook> extraBookList) {
		for (ExtraBook extraBook : extraBookList) {
			addExtraItem(extraBook);
		}
	}

	private void addExtraItem(ExtraBook current) {
		LinearLayout mainContainer = (LinearLayout) getView().findViewById(R.id.ConfirmationFragment_extras_items_container); 
		LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated with no parent, so explicit layout params are supplied when it is
		// added.
		View extraItem = inflater.inflate(R.layout.extra_list_item, null);
		
		// Rellenar componentes.
		TextView name = (TextView) extraItem.findViewById(R.id.ExtraListItem_name);
		name.setText(current.getName());
		
		TextView quantity = (TextView) extraItem.findViewById(R.id.ExtraListItem_quantity);
		// Quantities up to 9 get a leading zero: 3 is shown as "03" and 12 as "12".
		if (current.getCantidad() <= 9) 
			quantity.setText("0" + current.getCantidad()); 
		else 
			quantity.setText(current.getCantidad()+"");
		
		ImageView image = (ImageView) extraItem.findViewById(R.id.ExtraListItem_image);
		image.setImageResource(GuiUtil.getExtraResourceIdByExtraId(current.getGlobal_extra_id()));
		
		TextView price = (TextView) extraItem.findViewById(R.id.ExtraListItem_price);
		price.setText(current.getTotal_price()+currencySymbol);
		
		mainContainer.addView(extraItem,0,new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	class VisitConfirmationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			FlurryController.userEnterIn("Confirmación");
			
			return null;
		}

	}

	class ConfirmationTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the calling thread during execute(), so the progress dialog is
			// shown before onActivityCreated carries on.
			dialog = ProgressDialog.show(activity, null, "cargando");
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// If the dialog closes while no confirmation is set, including when
					// onPostExecute dismisses it after a null result, the activity goes back.
					if (bookingConfirmation == null) activity.onBackPressed();
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Any exception from the request dismisses the progress dialog and cancels the
				// task, so onCancelled runs instead of onPostExecute.
				bookingConfirmation = WSControllerClient
						.requestFinalConfirmation(activity.getApplicationContext(), book);
			} catch (Exception e) {
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				cancel(true);
			}
			// Flurry analytics
			try {
				// The booking-complete event is sent only when a confirmation was returned; a
				// failure here is only logged.
				if (bookingConfirmation != null) {
					FlurryController.bookingCompleteEvent(getActivity()
							.getApplicationContext(), book);
				}
			} catch (Exception e) {
				String flurry_error = getActivity().getResources()
						.getString(R.string.flurry_error);
				Log.e(flurry_error, e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// An error dialog is built every time, but it is shown only if no other error dialog
			// is open.
			Dialog confirmationError = GuiUtil.showErrorDialog((FragmentActivity)activity, getString(R.string.server_error),false);
			synchronized (activity) {
			if(!isDialogShowing) {
				confirmationError.show();
				isDialogShowing = true;

			}
			confirmationError.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isDialogShowing = false;
				}
			});
		}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Dismissing first fires the listener from onPreExecute, which goes back if the
			// confirmation is null.
			dialog.dismiss();
			if(!isCancelled()){
				if (bookingConfirmation != null) {
					getView().setVisibility(View.VISIBLE);
					// Storing the fresh confirmation makes later reads from the controller see the
					// reference returned by this request.
					HotelDataController.getInstance(getActivity()).setBookingConfirmation(bookingConfirmation);
					tvBookLocalizer.setText(bookingConfirmation.getReference());
					tvLocalizer.setText(bookingConfirmation
							.getReference());
				} else {
					// A request that finished without throwing but returned null shows the
					// confirmation-failed message rather than the server error.
					Dialog confirmationError = GuiUtil.showErrorDialog((FragmentActivity)activity, getString(R.string.confirmation_failed),false);
				    synchronized (activity) {
						if(!isDialogShowing) {
							confirmationError.show();
							isDialogShowing = true;

				        }
						confirmationError.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								isDialogShowing = false;
							}
						});
					}
				}
			}
			else{
				// With the task cancelled this branch is not normally reached, because AsyncTask
				// calls onCancelled instead.
				Dialog confirmationError = GuiUtil.showErrorDialog((FragmentActivity)activity, getString(R.string.server_error),false);
				synchronized (activity) {
					if(!isDialogShowing) {
						confirmationError.show();
						isDialogShowing = true;

					}
					confirmationError.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							isDialogShowing = false;
						}
					});
				}
			}
			super.onPostExecute(result);
		}
	}

}
