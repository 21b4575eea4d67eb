/*
 * Shows the details of one booking (hotel, room, reference, date, entry hour, price, hours and any
 * extras) and lets the user cancel it. onActivityCreated takes the selected booking from
 * HotelDataController, binds the views in initComponents, then fills each section and starts
 * loading the hotel image. A checkbox swaps that image for a map with a marker, which is created
 * the first time the map is shown. The cancel button slides in a confirmation panel over a dimmed
 * background. Confirming runs RequestBookCancellingTask, which calls the web service in the
 * background and turns the response code into a localized result dialog; on success the booking is
 * removed from preferences at the position given in the arguments.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.ExtraBook;
import com.velnovan.byhours.model.MyBook;
import com.velnovan.byhours.ws.WSControllerClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Currency;

/**
 * The fragment is its own listener for button clicks, image-loading callbacks and the map
 * checkbox, so those callbacks read and change its fields directly.
 */
public class MyBooksDetailsFragment extends Fragment implements OnClickListener, ImageLoadingListener, OnCheckedChangeListener {
	
	private Button btnBack;
	public ViewPager pager;
	private Button btnCancelBook;
	private Button btnConfirmCancel;
	private TextView tvAddress;
	private TextView tvCancelationReference;
	private TextView tvDayOfMonth;
	private TextView tvEntryTime;
	private TextView tvHotelName;
	private TextView tvHours;
	private TextView tvMonth;
	private TextView tvPrice;
	private TextView tvRoomName;
	private TextView tvStars;
	private TextView tvWeekDay;
	private ImageView hotelImage;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	/**
	 * Host activity, assigned as the last step of onActivityCreated and null before that. The
	 * animations, the progress dialog, bitmap scaling and the removal from preferences all read
	 * it.
	 */
	public Activity activity;
	private MyBook myBook;
	/**
	 * Index of the booking taken from the "position" argument. It is passed to
	 * GuiUtil.removeBookFromPreferences when a cancellation succeeds.
	 */
	private int position;
	private GoogleMap map;
	/**
	 * Stays null until the map is first shown; onCheckedChanged tests it so the marker is added
	 * only once.
	 */
	private Marker hotel;


	private LinearLayout mapContainer;


	private CheckBox btnMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null) {
			// getInt yields 0 when the key is missing, and position keeps its default 0 when there
			// is no arguments bundle at all.
			position = bundle.getInt("position");
		}
		// Logs the visit to the analytics service without blocking the main thread.
		new VisitMyBookDetailsTask().execute();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_book_detail_fragment, container, false);
 
        return v;
    }
 
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	GuiUtil.hideTabsAnimation(getActivity());
    	// The booking comes from the controller's current selection, not from the arguments, and
    	// every fill method below dereferences it.
    	myBook = HotelDataController.getInstance(getActivity()).getSelectedMyBook();
    	((TextView)getView().findViewById(R.id.MyBookDetailsFragment_localizer)).setText(myBook.getReference());
    	
    	// Must run before the fill methods, because they write into the views that it looks up.
    	initComponents();
    	fillHotelInfo();
    	
    	// A null or empty extras list hides the whole extras section instead of leaving an empty
    	// box.
    	if(hasExtras()) {
    		fillExtrasInfo();
    	} else {
    		getView().findViewById(R.id.MyBookDetailsFragment_extrasContainer).setVisibility(View.GONE);
    	}
    	fillFooterInfo();
    	loadHotelImage();

    	activity = getActivity();    
	}
    
	private void setHotelMarker() {
		// Uses the map fragment declared in this layout; setHotelMarker is only reached when the
		// checkbox is first checked.
		map = ((SupportMapFragment)getFragmentManager().findFragmentById(R.id.MyBookDetailsFragment_map)).getMap();
		LatLng hotelCoordenate = new LatLng(myBook.getLatitude(), myBook.getLongitude());
		hotel = map.addMarker(new MarkerOptions()
        .position(hotelCoordenate)
        .title(myBook.getName())
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pino)));
		
		// Centres the camera on the new marker at zoom level 15.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(hotel.getPosition(), 15));
	}

	private void loadHotelImage() {
		// One placeholder drawable serves for loading, an empty URL and a failure. Images are
		// cached on disc, and passing this fragment as the listener lets onLoadingComplete rescale
		// the result.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.fotocarga)
		.showImageForEmptyUri(R.drawable.fotocarga)
		.showImageOnFail(R.drawable.fotocarga)
		.cacheOnDisc()
		.displayer(new SimpleBitmapDisplayer()).build();
		imageLoader.displayImage(myBook.getLargeImageURL(), hotelImage,options, this);
	}

	private void fillFooterInfo() {
		GuiUtil.setDateInfo(tvDayOfMonth, tvMonth, tvWeekDay, myBook);
		tvEntryTime.setText(myBook.getHour()); //TODO: get the exit time info, for now only entryTime is shown
		fillPriceInfo();
	}

	private void fillExtrasInfo() {
		for(ExtraBook current: myBook.getExtraBooks()){
			addExtraItem(current);
		}
		
	}

    private void addExtraItem(ExtraBook current) {
    	LinearLayout container = (LinearLayout) getView().findViewById(R.id.MyBookDetailsFragment_extras);
    	
        // Inflated without a parent, so the WRAP_CONTENT LayoutParams given to addView decide the
        // item's size.
        View extraItem = ((LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.extra_item_my_books, null);

        TextView name = (TextView) extraItem.findViewById(R.id.ExtraItem_name);
        name.setText(current.getName());
        
        TextView quantity = (TextView) extraItem.findViewById(R.id.ExtraItem_quantity);
        // Quantities up to 9 get a leading zero (3 becomes "03"), and larger ones are shown as
        // they are (12 stays "12").
        if(current.getCantidad()<=9) {        	
        	quantity.setText("0"+current.getCantidad());
        } else {
        	quantity.setText(""+current.getCantidad());
        }
        
        ImageView image = (ImageView) extraItem.findViewById(R.id.ExtraItem_image);
        image.setImageResource(GuiUtil.getExtraResourceIdByExtraId(current.getGlobal_extra_id()));
        
        // Each item is inserted at index 0, so the extras appear in reverse order of
        // getExtraBooks.
        container.addView(extraItem,0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

	private boolean hasExtras() {
		return myBook.getExtraBooks() != null && !myBook.getExtraBooks().isEmpty();
	}

	public void fillHotelInfo(){
		tvAddress.setText(myBook.getStreet());
		tvHotelName.setText(myBook.getName());
		tvStars.setText(GuiUtil.selectStarsFromId(myBook.getCategoryID()));
		tvRoomName.setText(myBook.getRoomTypeName());
		tvCancelationReference.setText(myBook.getReference());
	}
	
	public void fillPriceInfo(){
		// The price is followed by the normalized currency symbol and a slash, and the hours view
		// then shows, for example, "3h". Currency.getInstance throws IllegalArgumentException for
		// a currency code it does not know.
		tvPrice.setText(myBook.getPrice() + GuiUtil.normalizeSymbol(Currency.getInstance(myBook.getCurrency()))+"/");
		tvHours.setText(myBook.getNumberHours()+"h");
	}
	
	private void initComponents() {
		hotelImage = (ImageView) getView().findViewById(R.id.MyBookDetailsFragment_image);
		
		btnMap = (CheckBox) getView().findViewById(R.id.MyBookDetailsFragment_btnMap);
		btnMap.setOnCheckedChangeListener(MyBooksDetailsFragment.this);
		
		btnCancelBook = (Button) getView().findViewById(R.id.MyBookDetailsFragment_btnCancelBook);
		btnCancelBook.setOnClickListener(MyBooksDetailsFragment.this);
		
		btnConfirmCancel = (Button) getView().findViewById(R.id.MyBookDetailsFragment_btnConfirmCancelBook);
		btnConfirmCancel.setOnClickListener(MyBooksDetailsFragment.this);
		
		btnBack = (Button) getView().findViewById(R.id.MyBookDetailsFragment_btnBack);
		btnBack.setOnClickListener(MyBooksDetailsFragment.this);
		
		tvStars = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_stars);
		tvAddress = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_address);
		tvHotelName = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_hotelName);
		tvPrice = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_txt_price);  
		tvHours = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_txt_hours);  
		tvEntryTime = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_txt_entry_time);
		tvMonth = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_txt_month);
		tvDayOfMonth = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_txt_day);
		tvWeekDay = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_txt_week_day);
		tvRoomName = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_roomTypeName);
		tvCancelationReference = (TextView) getView().findViewById(R.id.MyBookDetailsFragment_txt_cancel_reference);
		
		// The map container and hotelImage are shown one at a time by onCheckedChanged.
		mapContainer = (LinearLayout) getView().findViewById(R.id.MyBookDetailsFragment_map_container);
		
		
	}

	@Override
	public void onClick(View view) {
		// The cancel button opens the confirmation panel, confirm starts the web request, and back
		// closes the panel again; any other id is ignored.
		switch (view.getId()) {
		case R.id.MyBookDetailsFragment_btnCancelBook:
			showCancelBookConfirmationDialog();
			break;
		case R.id.MyBookDetailsFragment_btnConfirmCancelBook:
			new RequestBookCancellingTask().execute();			
			break;
		case R.id.MyBookDetailsFragment_btnBack:
			hideCancelBookConfirmationDialog();
			break;
		default:
			break;
		}
		
	}

	public void hideCancelBookConfirmationDialog() {
		final LinearLayout container = (LinearLayout) getView().findViewById(R.id.MyBookDetailsFragment_cancel_container);
		// The animation is attached before the view goes GONE, so the panel still slides out. The
		// dim background is hidden only in onAnimationEnd, so it stays until the slide has
		// finished.
		Animation slideOut = AnimationUtils.loadAnimation(activity,R.anim.slide_out_to_bot);
		container.setAnimation(slideOut);
		container.setVisibility(View.GONE);
		
		
		
		slideOut.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				getView().findViewById(R.id.MyBookDetailsFragment_dim_bg).setVisibility(View.GONE);		
				
			}
		});
		
		slideOut.startNow();
	}

	private void showCancelBookConfirmationDialog() {
		// The dim background appears at once, while the panel slides in from the bottom.
		getView().findViewById(R.id.MyBookDetailsFragment_dim_bg).setVisibility(View.VISIBLE);
		
		final LinearLayout container = (LinearLayout) getView().findViewById(R.id.MyBookDetailsFragment_cancel_container);
		Animation slideIn = AnimationUtils.loadAnimation(activity,R.anim.slide_in_from_bot);
		container.setAnimation(slideIn);
		container.setVisibility(View.VISIBLE);
	}
	
	public void showConfimartionDialog(String title,String message,final int resId) {

		final Dialog dialog = new Dialog(getActivity());
		// Set only when checkMessage returns 0, and it controls whether the booking is removed.
		boolean isOkForDeletion = false;
		String messageText = "";
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(resId);
		dialog.setTitle(title);
		// checkMessage takes the English server texts as well as the localized strings that
		// getMessageByResponse turns the response codes into.
		switch(checkMessage(message)){
		// checkMessage returns only 0 to 3, so every result sets messageText. For example, the
		// response "OK_DELETE_BOOK" becomes the localized OK string, which checkMessage matches
		// and maps to 0.
		case 0:
			isOkForDeletion = true;
			messageText = getResources().getString(R.string.OK_DELETE_BOOK);
			break;
		case 1:
			messageText = getResources().getString(R.string.KO_DELETE_BOOK_1);
			break;
		case 2: 
			messageText = getResources().getString(R.string.KO_DELETE_BOOK_2);
			break;
		case 3: 
			messageText = getResources().getString(R.string.KO_DELETE_BOOK_3);
			break;
		}

		TextView text = (TextView) dialog.findViewById(R.id.BookingCancelDialog_text);
		text.setText(messageText);
		Button dialogButton = (Button) dialog.findViewById(R.id.BookingCancelDialog_btnOk);
		
		if(isOkForDeletion) {
			// The booking is removed while the dialog is being built, before the user taps OK.
			GuiUtil.removeBookFromPreferences(position, activity);	
		} 
		
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the result dialog and the confirmation panel, then leaves this screen
				// through the activity's back handling.
				dialog.dismiss();
				hideCancelBookConfirmationDialog();
				getActivity().onBackPressed();
			}
		});

		dialog.show();
	}

	/**
	 * Order matters: the exact success text is checked first, then the prefix for the date error,
	 * then the two reference errors, each also as its localized string; any other message,
	 * including an empty one, yields 3.
	 */
	private int checkMessage(String message) {
		if(message.equals("Book succesfully cancelled") || message.equals(getString(R.string.OK_DELETE_BOOK))) return 0;
		if (message.startsWith("Cancellation date cannot be lower than") || message.equals(getString(R.string.KO_DELETE_BOOK_1))) return 1;
		if (message.equals("Reference is not correct")|| message.equals("Reference and email does not match") || message.equals(getString(R.string.KO_DELETE_BOOK_2))) return 2;
		else return 3;
		
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,FailReason failReason) {	
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,	Bitmap loadedImage) {
		// Only a non-null bitmap is scaled; otherwise the placeholder set in loadHotelImage stays.
		if(loadedImage !=null){
			// The target size comes from the integer resources pager_width and pager_height, which
			// are passed to GuiUtil.scaleBitmap.
			int height = view.getContext().getResources().getInteger(R.integer.pager_height);
			int width = view.getContext().getResources().getInteger(R.integer.pager_width);
			Bitmap currentBitmap = GuiUtil.scaleBitmap(activity, loadedImage, width, height);
			
			ImageView imageView = (ImageView) view;				
			imageView.setImageBitmap(currentBitmap);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
	
	/**
	 * Sends the cancellation request for myBook. The String parameters are not read, and the
	 * outcome is passed from doInBackground to onPostExecute through the response field.
	 */
	class RequestBookCancellingTask		extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog ;
		/**
		 * Starts empty and stays empty if the call throws; an empty response means no result
		 * dialog is shown.
		 */
		String response = "";

		@Override
		protected void onPreExecute() {
			// A standard progress dialog is shown, then its content is replaced by a custom layout
			// on a transparent background.
			dialog = ProgressDialog.show(	activity,	null,	"cargando");
			dialog.getWindow().setBackgroundDrawableResource(	R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();					
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				response = WSControllerClient.cancelBook(activity,myBook);
				// The cancellation is logged to analytics only when the service returned some
				// text.
				if(!response.equals("")) FlurryController.userDo("Reserva cancelada");
			} catch (Exception e) {
				dialog.dismiss();
				// Cancelling the task means AsyncTask calls onCancelled instead of onPostExecute,
				// so no result dialog appears after a failure.
				this.cancel(true);
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog may already have been dismissed in doInBackground, hence the
			// isShowing check.
			if(dialog.isShowing())dialog.dismiss();
			if(!isCancelled()) {				
				if(!response.equals("")){
					hideCancelBookConfirmationDialog();
					// The panel is hidden first, then the response code is turned into localized
					// text for the result dialog.
					showConfimartionDialog("Reserva Cancelada",getMessageByResponse(response),R.layout.booking_cancel_dialog);
				} 
			} 
		}
	}

	public boolean isShowingCancelConfirmationDialog() {
		// isShown is true only when the panel and all of its ancestors are visible and attached to
		// a window.
		return getView().findViewById(R.id.MyBookDetailsFragment_cancel_container).isShown();
	}
	
	
	/**
	 * Known response codes become localized strings. Any other text is returned unchanged, so
	 * checkMessage can still match the English server messages.
	 */
	public String getMessageByResponse(String reponse) {
		String message; 
		if(reponse.equals("OK_DELETE_BOOK")) message =getString(R.string.OK_DELETE_BOOK);
		else if (reponse.equals("KO_DELETE_BOOK_2")) message =getString(R.string.KO_DELETE_BOOK_2);
		else if (reponse.equals("KO_DELETE_BOOK_1")) message =getString(R.string.KO_DELETE_BOOK_1);
		else if (reponse.equals("KO_DELETE_BOOK_3")) message =getString(R.string.KO_DELETE_BOOK_3);
		else message =reponse;
		return message;
	}
	
	/**
	 * Sends the screen visit to the analytics service on a background thread.
	 */
	class VisitMyBookDetailsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			FlurryController.userEnterIn("Detalles reserva");
			return null;
		}	
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	
		// Checked shows the map and hides the image; unchecked does the reverse. The marker is
		// created lazily on the first check.
		if(isChecked) {
			if(hotel == null) {
				setHotelMarker();
			}
			hotelImage.setVisibility(View.GONE);
			mapContainer.setVisibility(View.VISIBLE);
		} else {
			hotelImage.setVisibility(View.VISIBLE);
			mapContainer.setVisibility(View.GONE);
		}
		
		
	}

	@Override
	public void onDestroyView() { 
		super.onDestroyView();  
		
		
		try {  
			// Removes the map fragment along with the view so it isn't left in the fragment
			// manager when the view is rebuilt; failures are only logged.
			Fragment fragment = (getFragmentManager().findFragmentById(R.id.MyBookDetailsFragment_map));
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commit();
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		
	} 
}
