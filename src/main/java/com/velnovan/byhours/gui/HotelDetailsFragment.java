/*
 * Shows one hotel's details, lets the user pick a room type, an hour pack and a check-in time, and
 * then moves on toward booking. The hotel data comes either from setHotelData or from
 * FetchHotelDetailsTask, which loads it in the background for the current SearchModel.
 * fillHotelDetailsComponents then fills the image pager, the hotel info, the room type, the pack
 * prices and the reservation footer. Choosing a pack or a time updates the footer, and choosing a
 * new time fetches the details again. Before the next fragment replaces this one,
 * createReservation turns the on-screen values into a Book and stores it in HotelDataController.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bemobile.timepicker.Interval;
import com.bemobile.timepicker.TimeDrumPicker;
import com.velnovan.byhours.R;
import com.velnovan.byhours.custom.ImagePagerAdapter;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.Extra;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.HotelsPackHour;
import com.velnovan.byhours.model.RestrictedHour;
import com.velnovan.byhours.model.RoomType;
import com.velnovan.byhours.model.SearchModel;
import com.velnovan.byhours.ws.WSControllerClient;
import com.emma.android.eMMa;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONException;

/**
 * A single onClick handles clicks from the map, time and reserve buttons, the three pack images
 * and their containers, the description area and the room type name, switching on the view id.
 */
public class HotelDetailsFragment extends Fragment implements View.OnClickListener {

	public Activity activity;
	public ViewPager pager;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	/**
	 * Index into hotelData.getRoomTypes(); every price, pack and reservation lookup reads the room
	 * type at this index.
	 */
	private int currentRoomType;
	private TextView tvRoomType;
	private TextView tvHotelName;
	private TextView tvAddress;
	private TextView tvShortDesc;
	private TextView tvStars;
	private Button btnMap;
	/**
	 * Pack id of the selected pack: 1 for 3 hours, 2 for 6 and 3 for 12, set in onClick; 0 until a
	 * pack is clicked.
	 */
	private int currentPackId;
	private ImageView card;

	private Button btnTime;
	/**
	 * Length in hours of the selected pack (3, 6 or 12), copied into the Book as its duration.
	 */
	private int duration;

	private TextView tvPrice;
	private TextView tvPerHours;
	private TextView tvTime;
	private TextView tvMonth;
	private TextView tvDayOfMonth;
	private Button btnReservation;
	private SearchModel searchModel;
	private HotelData hotelData;
	private LinearLayout descContainer;
	/**
	 * When true, onResume builds the server error dialog and clears the flag.
	 */
	private boolean isDialogPending = false;
	private boolean isPaused = false;
	private String currencySymbol;
	private CirclePageIndicator mIndicator;
	private Currency currency;
	/**
	 * When true, the description and map fragments are always opened with isInvalid set, whatever
	 * the room data holds.
	 */
	private boolean unavailablePackHours;
	/**
	 * Time text the time picker's OK button writes back, such as "9:05"; it is updated each time
	 * the drums turn.
	 */
	private String selectedTime;

	private static final String EMMA_STARTVIEW_HOTEL_LABEL = "hotel-id-";
	/**
	 * Shared by both error paths of FetchHotelDetailsTask, so that only one server error dialog is
	 * visible at a time; the dialog's dismiss listener clears it.
	 */
	private boolean isDialogShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// May be null here; onActivityCreated then builds a SearchModel from the "hotel-id"
		// argument instead.
		searchModel = HotelDataController.getInstance(getActivity())
				.getCurrentSearchModel();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.fotocarga)
				.showImageOnFail(R.drawable.fotocarga).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// The room type index comes from the fragment arguments and falls back to 0, the first
		// room type, when there are none.
		Bundle bundle = getArguments();
		if (bundle != null) {
			currentRoomType = bundle.getInt("currentRoomType");
		} else {
			currentRoomType = 0;
		}
		// Records the visit on a background thread so that the analytics call does not block the
		// UI thread.
		new VisitHotelDetailsTask().execute();
	}

	/**
	 * Flurry Agent user enters in
	 */
	class VisitHotelDetailsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			FlurryController.userEnterIn("Detalles hotel");
			return null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hotel_detail_fragment, container,
				false);
		return v;
	}

	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		isPaused = false;
		// A pending error is shown only once the fragment is visible again, and the flag is
		// cleared so that it is not shown twice.
		if (isDialogPending) {
			showErrorDialog(getString(R.string.server_error));
			isDialogPending = false;
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept for the dialogs, the controller lookups and the synchronized blocks in
		// FetchHotelDetailsTask.
		activity = getActivity();

		eMMa.trackEvent(getActivity(), "877620148591d480cdf32cba386c313d");

		// Must run before any setText below, because it binds the view fields from the view
		// inflated in onCreateView.
		initComponents();
		currency = HotelDataController.getInstance(activity).getCurrency();
		currencySymbol = GuiUtil.normalizeSymbol(HotelDataController
				.getInstance(activity).getCurrency());
		String timeS = "00:00";
		if (searchModel == null) {
			searchModel = new SearchModel(getArguments().getInt("hotel-id"));
		}
		if (searchModel != null) {

			tvDayOfMonth.setText(searchModel.getDayOfMonth());
			tvMonth.setText(searchModel.getMonth());
			tvTime.setText(searchModel.getTime());
			btnTime.setText(searchModel.getTime());
			timeS = searchModel.getTime();
		}
		// The time is expected as "H:MM" or "HH:MM"; for example " 9:30" gives hour 9 and minute
		// 30 once the whitespace is removed. These values later start the time picker and are
		// compared against it to decide whether to fetch again.
		String[] timeA = timeS.split(":");
		hour = Integer.parseInt(timeA[0].replaceAll("\\s", ""));
		minute = Integer.parseInt(timeA[1]);

		// Data supplied earlier through setHotelData is drawn at once; otherwise it is loaded
		// asynchronously and drawn in onPostExecute.
		if (hotelData == null) {
			new FetchHotelDetailsTask().execute();
		} else {
			fillHotelDetailsComponents();
		}

		// The card icon is shown only when the hotel data is already present at this point and the
		// hotel's isTpv flag is set.
		if (hotelData != null && hotelData.getHotel() != null
				&& hotelData.getHotel().isTpv()) {
			card.setVisibility(ImageView.VISIBLE);
		} else {
			card.setVisibility(ImageView.GONE);
		}
	}

	/**
	 * Looks up the views once and registers this fragment as their click listener; it needs
	 * getView(), so it cannot run before onCreateView.
	 */
	private void initComponents() {

		// Buttons
		btnMap = (Button) getView().findViewById(R.id.HotelDeitalFragment_btnMap);
		btnMap.setOnClickListener(this);

		btnReservation = (Button) getView().findViewById(
				R.id.ReservationFooter_btnReserve);
		btnReservation.setOnClickListener(this);

		btnTime = (Button) getView().findViewById(R.id.HotelDeitalFragment_btnTime);
		btnTime.setOnClickListener(this);

		// TextViews
		tvStars = (TextView) getView().findViewById(R.id.HotelDeitalFragment_stars);
		tvAddress = (TextView) getView().findViewById(R.id.HotelDeitalFragment_address);
		tvHotelName = (TextView) getView().findViewById(R.id.HotelDeitalFragment_hotelName);
		tvShortDesc = (TextView) getView().findViewById(R.id.HotelDeitalFragment_shortDesc);
		tvPrice = (TextView) getView().findViewById(R.id.ReservationFooter_txt_price);
		tvPerHours = (TextView) getView().findViewById(R.id.ReservationFooter_txt_hours);
		tvTime = (TextView) getView().findViewById(R.id.ReservationFooter_txt_time);
		tvMonth = (TextView) getView().findViewById(R.id.ReservationFooter_txt_month);
		tvDayOfMonth = (TextView) getView().findViewById(R.id.ReservationFooter_txt_day);

		card = (ImageView) getView().findViewById(R.id.HotelDeitalFragment_card);
		// Pager
		pager = (ViewPager) getView().findViewById(R.id.HotelDeitalFragment_pager);

		mIndicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);
		// One local variable is reused for each clickable image, because only its listener needs
		// setting.
		ImageView image = (ImageView) getView().findViewById(
				R.id.HotelDeitalFragment_image3hours); // pack de 3 horas
		image.setOnClickListener(this);

		image = (ImageView) getView().findViewById(
				R.id.HotelDeitalFragment_image6hours); // pack de 6 horas
		image.setOnClickListener(this);

		image = (ImageView) getView().findViewById(
				R.id.HotelDeitalFragment_image12hours); // pack de 12 horas
		image.setOnClickListener(this);

		RelativeLayout rlPack3 = (RelativeLayout) getView().findViewById(
				R.id.HotelDeitalFragment_container3hours); // pack de 3 horas
		rlPack3.setOnClickListener(this);

		RelativeLayout rlPack6 = (RelativeLayout) getView().findViewById(
				R.id.HotelDeitalFragment_container6hours); // pack de 6 horas
		rlPack6.setOnClickListener(this);

		RelativeLayout rlPack12 = (RelativeLayout) getView().findViewById(
				R.id.HotelDeitalFragment_container12hours); // pack de 12 horas
		rlPack12.setOnClickListener(this);

		image = (ImageView) getView().findViewById(
				R.id.HotelDeitalFragment_arrowDescription);
		image.setOnClickListener(this);

		descContainer = (LinearLayout) getView().findViewById(
				R.id.HotelDeitalFragment_descriptionContainer);

		descContainer.setOnClickListener(this);
	}

	/**
	 * The order of steps matters here. fillRoomTypesInfo sets tvRoomType, which createReservation
	 * reads. setAvailablePackHours clicks a pack last, so its price replaces the footer values
	 * written by fillReservationFooter.
	 */
	private void fillHotelDetailsComponents() {
		if (hotelData != null) {

			// Publishes the loaded data through the shared controller for the other screens before
			// anything is drawn.
			HotelDataController.getInstance(activity).setSelectedHotelData(
					hotelData);
			String[] imageUrls = getImageUrls();
			// With no images, getImageUrls returns null and the pager keeps no adapter.
			if (imageUrls != null) {
				pager.setAdapter(new ImagePagerAdapter(imageUrls, activity,
						imageLoader, options));
				pager.setCurrentItem(0);
				
				mIndicator.setViewPager(pager);
			}

			fillHotelInfo();
			// Null room types mean nothing can be booked, so the footer shows the no-rooms state
			// and the pack and room type views are hidden.
			if (hotelData.getRoomTypes() == null) {

				// Shows the error in the reservation footer
				GuiUtil.showNoRoomsAvailableFooter(getView());

				// Removes all the hour packs and the room type selector
				getView().findViewById(
						R.id.HotelDeitalFragment_hoursPackContainer).setVisibility(View.GONE);
				getView().findViewById(R.id.HotelDeitalFragment_roomTypeName).setVisibility(
						View.GONE);
			} else {
				// Hide the room error in the reservation footer
				GuiUtil.hideNoRoomsAvailableFooter(getView());
				// Show the hour packs
				getView().findViewById(R.id.HotelDeitalFragment_hoursPackContainer)
						.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.HotelDeitalFragment_roomTypeName)
						.setVisibility(View.VISIBLE);
				fillRoomTypesInfo();

				// At this point tvPrice and tvPerHours still hold whatever was there before a pack
				// is selected.
				Book reservation = createReservation();
				GuiUtil.fillReservationFooter(getView(), reservation);

				fillPrices();

				if (hotelData != null && hotelData.getRoomTypes() != null) {
					setAvailablePackHours();
				}
			}
			// Sends the analytics label built from EMMA_STARTVIEW_HOTEL_LABEL plus the hotel id,
			// for example "hotel-id-42".
			eMMa.checkForWebview(getActivity(), EMMA_STARTVIEW_HOTEL_LABEL
					+ hotelData.getHotel().getId());
		} else {
			// No data was loaded, so the error dialog is shown; its OK button goes back.
			showErrorDialog(getString(R.string.server_error)).show();
		}

	}

	/**
	 * Builds a Book from hotelData and from the texts currently shown in the footer, then stores
	 * it as the controller's current reservation. It requires getRoomTypes() to be non-null with
	 * currentRoomType in range, and tvRoomType already bound by fillRoomTypesInfo. With null
	 * hotelData, it returns an empty Book and stores nothing.
	 */
	public Book createReservation() {

		Book book = new Book();
		if (hotelData != null) {
			book.setAdress(hotelData.getHotel().getStreet());
			book.setRoomTypeId(hotelData.getRoomTypes().get(currentRoomType)
					.getId());
			book.setHotelName(hotelData.getHotel().getName());
			book.setHotelStars(hotelData.getStar().getList_name());
			// Price and original price both take the footer text as shown, for example "25€/",
			// including the trailing slash added by changePricePerHour.
			book.setPrice(tvPrice.getText().toString());
			book.setOriginalPrice(tvPrice.getText().toString());
			book.setCurrency(HotelDataController.getInstance(activity)
					.getCurrency().getCurrencyCode());
			book.setHours(tvPerHours.getText().toString());
			if (hotelData != null
					&& hotelData.getRoomTypes().get(currentRoomType)
							.getHotelPackHour() != null) {
				// Converts the selected pack id (1 to 3) into that pack's pack_hour_id for the
				// chosen room type.
				book.setHoursSelected(getHoursPackId(currentPackId));
			}
			book.setDuration(duration);
			book.setDayOfMonth(this.tvDayOfMonth.getText().toString());
			book.setDayOfWeek(searchModel.getWeekDay());
			book.setMonth(this.tvMonth.getText().toString());
			book.setTimeEntry(this.tvTime.getText().toString());
			book.setHotelData(hotelData);
			book.setRoomName(tvRoomType.getText().toString());
			book.setRooms(1);
			Time time = new Time();
			time.setToNow();
			// The year is always the current year on the device; the chosen day and month do not
			// change it.
			book.setYear("" + time.year);
			book.setSelectedDate(getDateFromInfo(this.tvDayOfMonth.getText()
					.toString(), this.tvMonth.getText().toString()));

			if (hotelData != null && hotelData.getExtras() != null) {
				if (!hotelData.getExtras().isEmpty()
						|| hotelData.getExtras() != null) {
					// setPriceExtra is called once per extra, in list order.
					for (int x = 0; x < hotelData.getExtras().size(); x++) {
						Extra extra = hotelData.getExtras().get(x);
						book.setPriceExtra(extra.getPrice());

					}
				}
			}

			HotelDataController.getInstance(activity).setCurrentReservation(
					book);
		}
		return book;
	}

	/**
	 * Scans the room type's packs and returns the pack_hour_id of the last pack whose pack_id
	 * matches; it returns 0 when none match.
	 */
	private int getHoursPackId(int currentPackId) {
		int id = 0;
		for (HotelsPackHour current : hotelData.getRoomTypes()
				.get(currentRoomType).getHotelPackHour()) {
			if (current.getPack_id() == currentPackId) {
				id = current.getPack_hour_id();
			}
		}
		return id;
	}

	/**
	 * Builds a "year-month-day" string from the footer's month abbreviation, which may be Spanish
	 * or English. For example, day "7" and month "AGO" give the current year followed by "-08-7";
	 * the day is not zero-padded, and an unknown month leaves the month part empty.
	 */
	private String getDateFromInfo(String day, String month) {
		String ms = "";

		if (month.equals("ENE") || month.equals("JAN")) {
			ms = "01";
		} else if (month.equals("FEB")) {
			ms = "02";
		} else if (month.equals("MAR")) {
			ms = "03";
		} else if (month.equals("ABR") || month.equals("APR")) {
			ms = "04";
		} else if (month.equals("MAY")) {
			ms = "05";
		} else if (month.equals("JUN")) {
			ms = "06";
		} else if (month.equals("JUL")) {
			ms = "07";
		} else if (month.equals("AGO") || month.equals("AUG")) {
			ms = "08";
		} else if (month.equals("SEP")) {
			ms = "09";
		} else if (month.equals("OCT")) {
			ms = "10";
		} else if (month.equals("NOV")) {
			ms = "11";
		} else if (month.equals("DIC") || month.equals("DEC")) {
			ms = "12";
		}

		Time time = new Time();
		time.setToNow();

		final String year = "" + time.year;

		return year + "-" + ms + "-" + day;

	}

	/**
	 * The reservation is rebuilt from the current screen state before ExtrasFragment takes over
	 * the tab container.
	 */
	private void showExtrasFragment() {
		createReservation();
		Fragment fragment = new ExtrasFragment();
		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment,
				fragment);
	}

	/**
	 * Says if the fragment has extras
	 * 
	 * @return true if has extras, false otherwise
	 */
	public boolean hasExtras() {
		// Used by onClick to decide whether booking goes through the extras screen or straight to
		// customer info.
		return hotelData != null && hotelData.getExtras() != null
				&& !hotelData.getExtras().isEmpty();
	}

	@Override
	public void onClick(View v) {
		// Each pack case follows the same steps: it resets all three images, lights the chosen
		// one, copies that pack's price into the footer, and records the duration and pack id used
		// by createReservation and the time picker.
		switch (v.getId()) {
		case R.id.ReservationFooter_btnReserve: /* Gather the reservation info */
			/* Check if we should take the user to the extras section */
			if (hasExtras()) {
				showExtrasFragment();
			} else {
				showCustomerInfoFragment();
			}
			break;
		case R.id.HotelDeitalFragment_btnTime: /* Select the time */
			showTimePickerDialog();
			break;
		case R.id.HotelDeitalFragment_btnMap: /* Show hotel map */
			showHotelMapFragment();
			break;
		case R.id.HotelDeitalFragment_descriptionContainer:
		case R.id.HotelDeitalFragment_arrowDescription: /* Show the description */
			showDescriptionFragment();
			break;
		// This id fires only when there is more than one room type, because fillRoomTypesInfo
		// registers the listener just in that case.
		case R.id.HotelDeitalFragment_roomTypeName: /* Show the room type list */
			showRoomTypeListFragment();
			break;
		case R.id.HotelDeitalFragment_container3hours:
		case R.id.HotelDeitalFragment_image3hours: /* Diselect all prices except the selected one */
			diselectAllPrices();
			((ImageView) getView().findViewById(
					R.id.HotelDeitalFragment_image3hours))
					.setImageResource(R.drawable.on3);
			changePricePerHour(R.id.HotelDeitalFragment_price3hours, "3h");
			duration = 3;
			currentPackId = 1;
			break;
		case R.id.HotelDeitalFragment_container6hours:
		case R.id.HotelDeitalFragment_image6hours:
			diselectAllPrices();
			((ImageView) getView().findViewById(
					R.id.HotelDeitalFragment_image6hours))
					.setImageResource(R.drawable.on6);
			changePricePerHour(R.id.HotelDeitalFragment_price6hours, "6h");
			duration = 6;
			currentPackId = 2;
			break;
		case R.id.HotelDeitalFragment_container12hours:
		case R.id.HotelDeitalFragment_image12hours:
			diselectAllPrices();
			((ImageView) getView().findViewById(
					R.id.HotelDeitalFragment_image12hours))
					.setImageResource(R.drawable.on12);
			changePricePerHour(R.id.HotelDeitalFragment_price12hours, "12h");
			duration = 12;
			currentPackId = 3;
			break;
		}
	}

	/**
	 * Like showExtrasFragment, it stores a fresh reservation first and then replaces this fragment
	 * in the tab container.
	 */
	private void showCustomerInfoFragment() {
		createReservation();
		Fragment fragment = new CustomerInfoFragment();
		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment,
				fragment);
	}

	/**
	 * Passes the current room type index so the list can show which one is selected.
	 */
	private void showRoomTypeListFragment() {
		Fragment fragment = new RoomTypeListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("currentRoomType", currentRoomType);
		fragment.setArguments(bundle);

		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment,
				fragment);
	}

	/**
	 * Without room data there is nothing to reserve. The reservation is then skipped, and the
	 * description screen is opened with isInvalid true, as it also is when unavailablePackHours is
	 * set.
	 */
	private void showDescriptionFragment() {
		boolean isInvalid = false;
		if (hotelData != null && hotelData.getRoomTypes() != null) {
			createReservation();
		} else {
			isInvalid = true;
		}

		Fragment fragment = new HotelDescriptionFragment();
		Bundle bundle = new Bundle();
		if (unavailablePackHours) {
			bundle.putBoolean("isInvalid", true);
		} else {
			bundle.putBoolean("isInvalid", isInvalid);
		}
		fragment.setArguments(bundle);
		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment,
				fragment);
	}

	/**
	 * Copies a pack's displayed price into the footer; for example, "25€" and "3h" become "25€/"
	 * and "3h".
	 */
	private void changePricePerHour(int priceTextViewId, String perHours) {
		String price = ((TextView) getView().findViewById(priceTextViewId))
				.getText().toString();
		tvPrice.setText(price + "/");
		tvPerHours.setText(perHours);
	}

	public void diselectAllPrices() {
		((ImageView) getView().findViewById(R.id.HotelDeitalFragment_image3hours))
				.setImageResource(R.drawable.off3);
		((ImageView) getView().findViewById(R.id.HotelDeitalFragment_image6hours))
				.setImageResource(R.drawable.off6);
		((ImageView) getView().findViewById(
				R.id.HotelDeitalFragment_image12hours))
				.setImageResource(R.drawable.off12);
	}

	/**
	 * The name gets a " >" suffix and becomes clickable only when there is more than one room
	 * type. The suffix then ends up in the Book's room name too, because createReservation reads
	 * this view's text.
	 */
	public void fillRoomTypesInfo() {
		tvRoomType = (TextView) getView().findViewById(
				R.id.HotelDeitalFragment_roomTypeName);
		tvRoomType.setText(hotelData.getRoomTypes().get(currentRoomType)
				.getName());
		if (hotelData.getRoomTypes().size() > 1) {
			tvRoomType.setText(tvRoomType.getText() + " >");
			tvRoomType.setOnClickListener(this);
		}
	}

	public void fillHotelInfo() {
		tvAddress.setText(hotelData.getHotel().getStreet());
		tvHotelName.setText(hotelData.getHotel().getName());

		// An HTML short description is preferred; when it is null or empty, the plain full
		// description is shown instead.
		if (!(hotelData.getHotel().getShort_description() == null)
				&& !hotelData.getHotel().getShort_description().equals("")) {
			tvShortDesc.setText(Html.fromHtml(hotelData.getHotel()
					.getShort_description()));
		} else {
			tvShortDesc.setText(hotelData.getHotel().getDescription());
		}

		tvStars.setText(GuiUtil.selectStarsFromId(hotelData.getStar().getId()));
	}

	/**
	 * Shows only the pack containers whose pack ids appear in the current room type's list, each
	 * priced as mob_price followed by the currency symbol. Pack ids other than 1, 2 and 3 are
	 * ignored.
	 */
	public void fillPrices() {
		TextView price3hours = ((TextView) getView().findViewById(
				R.id.HotelDeitalFragment_price3hours));
		TextView price6hours = ((TextView) getView().findViewById(
				R.id.HotelDeitalFragment_price6hours));
		TextView price12hours = ((TextView) getView().findViewById(
				R.id.HotelDeitalFragment_price12hours));

		ArrayList<HotelsPackHour> hotelsPackHourList = hotelData.getRoomTypes()
				.get(currentRoomType).getHotelPackHour();
		for (HotelsPackHour currentItem : hotelsPackHourList) {

			switch (currentItem.getPack_id()) {
			case 1:
				((RelativeLayout) getView().findViewById(
						R.id.HotelDeitalFragment_container3hours))
						.setVisibility(View.VISIBLE);
				price3hours.setText(currentItem.getMob_price() + currencySymbol);
				break;
			case 2:
				((RelativeLayout) getView().findViewById(
						R.id.HotelDeitalFragment_container6hours))
						.setVisibility(View.VISIBLE);
				price6hours.setText(currentItem.getMob_price() + currencySymbol);
				break;
			case 3:
				((RelativeLayout) getView().findViewById(
						R.id.HotelDeitalFragment_container12hours))
						.setVisibility(View.VISIBLE);
				price12hours.setText(currentItem.getMob_price() + currencySymbol);
				break;
			}
		}
	}

	/**
	 * Returns null rather than an empty array when the hotel has no image list, and
	 * fillHotelDetailsComponents checks for that null.
	 */
	public String[] getImageUrls() {
		String[] imageUrls = null;
		if (hotelData.getImages() != null) {
			imageUrls = new String[hotelData.getImages().size()];
			for (int i = 0; i < hotelData.getImages().size(); i++) {
				imageUrls[i] = hotelData.getImages().get(i).getName__lightbox();
			}
		}

		return imageUrls;
	}

	/**
	 * The progress dialog opens before the request and closes when it ends. On any exception,
	 * doInBackground cancels the task, so the framework calls onCancelled on the UI thread instead
	 * of onPostExecute.
	 */
	class FetchHotelDetailsTask extends AsyncTask<String, Void, Void> {

		String response;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			// The message is set and then replaced by the custom progress layout over a
			// transparent window background.
			dialog = ProgressDialog.show(getActivity(), null, "cargando");
			dialog.getWindow().setBackgroundDrawableResource(
					R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				// Writes the fragment field from the worker thread; the UI thread reads it only in
				// onPostExecute, after the task has finished.
				hotelData = WSControllerClient.getHotelDetails(getActivity(),
						searchModel);

			} catch (JSONException e) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// After cancel(true), onPostExecute is skipped, so the error dialog comes from
				// onCancelled.
				cancel(true);
				e.printStackTrace();

			} catch (Exception e) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				cancel(true);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			Dialog dialog = GuiUtil.showErrorDialog(getActivity(),
					getString(R.string.server_error), true);

			// A new error dialog is built each time, but the flag, read and set inside this lock,
			// lets it show only if no other error dialog is visible. The dismiss listener is
			// attached even when this dialog is not the one shown.
			synchronized (activity) {
				if (!isDialogShowing) {
					dialog.show();
					isDialogShowing = true;
				}
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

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

			// After a cancel the framework runs onCancelled rather than this method, so this
			// branch is a second guard using the same one-dialog rule.
			if (isCancelled()) {
				Dialog dialog = GuiUtil.showErrorDialog(getActivity(),
						getString(R.string.server_error), false);

				synchronized (activity) {
					if (!isDialogShowing) {
						dialog.show();
						isDialogShowing = true;
					}
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							isDialogShowing = false;

						}
					});

				}

			} else {
				// The footer time is synchronised with the button, which the time picker's OK
				// handler may have changed, before the details are redrawn.
				tvTime.setText(btnTime.getText().toString());
				fillHotelDetailsComponents();
			}

			super.onPostExecute(result);

		}

	}

	private void showHotelMapFragment() {
		boolean isInvalid = false;
		if (hotelData != null && hotelData.getRoomTypes() != null) {
			createReservation();
		} else {
			isInvalid = true;
		}
		Fragment fragment = new HotelMapFragment();
		Bundle bundle = new Bundle();
		if (unavailablePackHours) {
			bundle.putBoolean("isInvalid", true);
		} else {
			bundle.putBoolean("isInvalid", isInvalid);
		}
		fragment.setArguments(bundle);
		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment,
				fragment);
	}

	public int getCurrentRoomType() {
		return currentRoomType;
	}

	public void setCurrentRoomType(int currentRoomType) {
		this.currentRoomType = currentRoomType;
	}

	/**
	 * Builds the check-in time dialog. The selected pack's restricted hours limit which hours may
	 * be confirmed, and the NEW API supplies the drum values from the check-in hours. OK writes
	 * the chosen time back and fetches the details again only if the hour or minute changed.
	 */
	private void showTimePickerDialog() {
		final Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.timepicker_dialog);

		dialog.setTitle(R.string.timeentry);

		final TimeDrumPicker tPicker = (TimeDrumPicker) dialog
				.findViewById(R.id.TimePickerDialog_timePicker);

		if (hotelData != null && hotelData.getRoomTypes() != null) {
			// When the room type has no restricted hours, the intervals are null and the OK button
			// is never disabled.
			tPicker.setIntervals(getAvailableHoursIntervals());
		}

		if (WSControllerClient.getCurrentAPI() == WSControllerClient.API.NEW) {
			ArrayList<String> hoursList = HotelDataController
					.getInstance(getActivity()).getCheckinHours()
					.generateRealHours();
			ArrayList<String> minutesList = HotelDataController
					.getInstance(getActivity()).getCheckinHours()
					.generateMinutes();

			String[] hours = new String[hoursList.size()];
			String[] minutes = new String[minutesList.size()];

			tPicker.setHoursArray(hoursList.toArray(hours));
			tPicker.setMinutesArray(minutesList.toArray(minutes));
		}

		// init runs after the drum arrays are set, and the start time is applied after init.
		tPicker.init();
		tPicker.setHour(hour);
		if (minute == 30) {
			tPicker.setMinitue(minute + 1);
		} else {
			tPicker.setMinitue(minute);
		}
		// Until the drums turn, OK keeps the time shown.
		selectedTime = btnTime.getText().toString();

		final Button bt_ok = (Button) dialog.findViewById(R.id.btn_tim_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnTime.setText(selectedTime);
				searchModel.setTime(selectedTime);
				// hour and minute hold the time the details were last fetched for. A change
				// triggers a new fetch with the updated search time and becomes that time.
				if (tPicker.getHour() != hour
						|| tPicker.getMinitue() != minute) {
					hour = tPicker.getHour();
					minute = tPicker.getMinitue();
					new FetchHotelDetailsTask().execute();
				}
				dialog.dismiss();
			}
		});

		tPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				String min = "" + minute;
				// Pads single-digit minutes; for example, hour 9 and minute 5 give "9:05".
				if (minute <= 9) {
					min = "0" + min;
				}
				selectedTime = hourOfDay + ":" + min;
				searchModel.setTime(selectedTime);

				if (tPicker.getIntervals() != null) {
					checkAvailableIntervals(hourOfDay, minute);
				}
			}

			// Disables OK unless some interval contains the hour; minutes are not checked. For
			// example, with the intervals 8–14 and 20–23, hour 15 leaves OK disabled and hour 21
			// enables it.
			private void checkAvailableIntervals(int hour, int minute) {
				ArrayList<Interval> intervals = tPicker.getIntervals();
				bt_ok.setEnabled(false);
				bt_ok.setClickable(false);
				for (Interval interval : intervals) {
					if (interval.contains(hour)) {
						bt_ok.setEnabled(true);
						bt_ok.setClickable(true);
					}
				}
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btn_tim_can);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Hour and minute parsed in onActivityCreated and updated by the picker's OK handler when the
	 * time changes.
	 */
	int hour;
	int minute;

	/**
	 * Turns the selected pack's restricted hours into hour intervals, using the first two
	 * characters of each time; for example, "08:00" to "14:30" becomes Interval(8, 14). It returns
	 * null when the pack has no restricted hours.
	 */
	private ArrayList<Interval> getAvailableHoursIntervals() {
		ArrayList<Interval> intervals = null;
		RoomType roomType = hotelData.getRoomTypes().get(currentRoomType);
		if (roomType != null) {
			int indexOfSelected = getIndexOfSelectedPackHour(currentPackId);
			ArrayList<RestrictedHour> restrictedHours = roomType
					.getHotelPackHour().get(indexOfSelected)
					.getRestrictedHours();

			if (restrictedHours != null) {

				intervals = new ArrayList<Interval>();
				for (RestrictedHour restrictedHour : restrictedHours) {
					int start = Integer.valueOf(restrictedHour.getStart()
							.substring(0, 2));
					int end = Integer.valueOf(restrictedHour.getEnd()
							.substring(0, 2));
					intervals.add(new Interval(start, end));
				}

			}
		}
		return intervals;
	}

	/**
	 * Returns the list position of the last pack matching the id, or 0, the first pack, when none
	 * match, such as before any pack is clicked.
	 */
	private int getIndexOfSelectedPackHour(int currentPackId) {
		int index = 0;
		for (HotelsPackHour current : hotelData.getRoomTypes()
				.get(currentRoomType).getHotelPackHour()) {
			if (current.getPack_id() == currentPackId) {
				index = hotelData.getRoomTypes().get(currentRoomType)
						.getHotelPackHour().indexOf(current);
			}
		}
		return index;
	}

	/**
	 * The pack id (1 to 3) of the hotel's first pack hour is selected. performClick runs onClick,
	 * which selects the pack and fills the footer price.
	 */
	private void setAvailablePackHours() {
		// Selects the first pack hour of the hotel
		enablePackHour(hotelData.getHotelPackHour().get(0).getPack_id());
	}

	/**
	 * Clicking the image runs onClick with that image's id, so a pack is selected exactly as if
	 * the user had tapped it; pack_id must be 1, 2 or 3 for an image to be found.
	 */
	private void enablePackHour(int pack_id) {
		ImageView imgView = getImageFromPackId(pack_id);
		imgView.performClick();
	}

	/**
	 * Maps pack ids 1, 2 and 3 to the 3, 6 and 12 hour images; any other id gives null.
	 */
	private ImageView getImageFromPackId(int pack_id) {
		ImageView imgView = null;
		switch (pack_id) {
		case 1:
			imgView = ((ImageView) getView().findViewById(
					R.id.HotelDeitalFragment_image3hours));
			break;
		case 2:
			imgView = ((ImageView) getView().findViewById(
					R.id.HotelDeitalFragment_image6hours));
			break;
		case 3:
			imgView = ((ImageView) getView().findViewById(
					R.id.HotelDeitalFragment_image12hours));
			break;
		}
		return imgView;
	}

	/**
	 * For a pack id of 1 to 3, greys out that pack's image and price and removes the listeners
	 * from both the image and its container, so neither responds to clicks. Other ids change
	 * nothing.
	 */
	private void disablePackId(int pack_id) {
		ImageView imgView = null;
		TextView tvPackPrice = null;
		int resId = 0;
		RelativeLayout container = null;
		switch (pack_id) {
		case 1:
			imgView = ((ImageView) getView().findViewById(
					R.id.HotelDeitalFragment_image3hours));
			tvPackPrice = (TextView) getView().findViewById(
					R.id.HotelDeitalFragment_price3hours);
			container = (RelativeLayout) getView().findViewById(
					R.id.HotelDeitalFragment_container3hours);
			resId = R.drawable.off3;
			break;
		case 2:
			imgView = ((ImageView) getView().findViewById(
					R.id.HotelDeitalFragment_image6hours));
			tvPackPrice = (TextView) getView().findViewById(
					R.id.HotelDeitalFragment_price6hours);
			container = (RelativeLayout) getView().findViewById(
					R.id.HotelDeitalFragment_container6hours);
			resId = R.drawable.off6;
			break;
		case 3:
			imgView = ((ImageView) getView().findViewById(
					R.id.HotelDeitalFragment_image12hours));
			tvPackPrice = (TextView) getView().findViewById(
					R.id.HotelDeitalFragment_price12hours);
			container = (RelativeLayout) getView().findViewById(
					R.id.HotelDeitalFragment_container12hours);
			resId = R.drawable.off12;
			break;
		}
		if (imgView != null && container != null && resId != 0) {
			GuiUtil.disableImageButton(activity, imgView, resId);
			imgView.setOnClickListener(null);
			container.setOnClickListener(null);
			tvPackPrice.setTextColor(getResources().getColor(
					R.color.disabled_dark_gray_label));
			imgView.setEnabled(false);
			imgView.setClickable(false);
		}
	}

	public HotelData getHotelData() {
		return hotelData;
	}

	public void setHotelData(HotelData hotelData) {
		this.hotelData = hotelData;
	}

	/**
	 * Builds the error dialog but does not show it, so the caller must call show(). Its OK button
	 * closes the dialog and then calls onBackPressed, leaving this screen.
	 */
	public Dialog showErrorDialog(String message) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.error_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.ErrorDialog_text);
		text.setText(message);
		Button dialogButton = (Button) dialog
				.findViewById(R.id.ErrorDialog_btnOk);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.onBackPressed();
			}
		});

		return dialog;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// An animation id of 0 means none was given, so the right-in animation is used by default.
		if (nextAnim == 0) {
			nextAnim = R.anim.fragment_right_in_animation;
		}
		Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Tabs are hidden as soon as this fragment starts animating in.
				GuiUtil.hideTabsAnimationWithoutAnimation(getActivity());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return anim;
	}
}
