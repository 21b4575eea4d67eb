/*
 * Builds the search form for one promotion group and runs the hotel search for it.
 * onActivityCreated reads the current promo group from HotelDataController, groups its events by
 * city, fills the date and time buttons with the current values, enables the hour packs the group
 * offers and restores an earlier city and location choice. All clicks go through one onClick: the
 * city and location dialogs pick the event, the Caldroid picker sets the date (bounded to the
 * promo range when start and end differ), and the pack icons toggle ids in searchableTimes. The
 * search button is enabled only once an event can be resolved, and it starts PromosSearchTask,
 * which builds a SearchModel from the form, calls the web service off the main thread and on
 * success hands the results to HotelDataController before showing HotelListFragment. The
 * isDialogShowing flag is shared by the calendar and the error dialogs, so a second one is not
 * opened while it is set.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.calendario.CalendarView;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.Event;
import com.velnovan.byhours.model.GroupPromos;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.PackHour;
import com.velnovan.byhours.model.SearchModel;
import com.velnovan.byhours.ws.WSControllerClient;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.emma.android.eMMa;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for every interactive view here, so onClick dispatches on the view
 * id.
 */
public class PromosSearchFragment extends Fragment implements
		OnClickListener {

	private ImageView ib_3;
	private ImageView ib_6;
	private ImageView ib_12;
	private ImageView ib_24;
	private ImageView ib_36;
	private ImageView ib_48;
	private TextView destination;
	private TextView eventCityView;
	private TextView eventLocationView;
	private Button btnCalendar;
	private Button btnTime;
	private Button btnSearch;
	private TextView weekday;
	private TextView mes;
	/**
	 * Hour and minute strings of the chosen time, set by setActualTime or setBtnTimeText and
	 * copied into the SearchModel when a search starts.
	 */
	private String min;
	private String hora;
	private Activity activity;
	protected CharSequence selectedLocation;
	private GroupPromos selectedPromosGroup;
	private String expDate;
	private String startDate;

	/**
	 * Per-pack toggle state kept in step with searchableTimes; the flag is what tells onClick
	 * whether a click adds or removes the pack.
	 */
	private boolean searchFor3Hours = false;
	private boolean searchFor6Hours = false;
	private boolean searchFor12Hours = false;
	private boolean searchFor24Hours = false;
	private boolean searchFor36Hours = false;
	private boolean searchFor48Hours = false;
	/**
	 * Once true, setActualTime and setActualDate redraw the stored values instead of reading the
	 * clock, so a rebuilt view keeps the user's choice.
	 */
	public boolean modifytime = false;
	public boolean modifydate = false;
	/**
	 * Selected date parts: monthday is the day of month, month the 0-based Calendar month, week a
	 * Calendar day-of-week constant (1 is Sunday) and year the full year; -1 holds only until
	 * setActualDate runs.
	 */
	private int monthday = -1;
	private int month;
	private int week;
	private int year;
	/**
	 * Labels for the weekday and month views, derived from week and month by setSem and setMes.
	 */
	private String sem;
	private String ms;

	protected CharSequence selectedCity;

	/**
	 * Pack ids to search for; null until the first pack is selected, then grown and shrunk by the
	 * pack toggles.
	 */
	private ArrayList<Integer> searchableTimes;

	/**
	 * Events of the promo group keyed by city name, each list in the group's own order; built by
	 * createEventsHash each time the view is set up.
	 */
	public HashMap<String,ArrayList<Event>> eventHash;
	/**
	 * Result of the last web-service search, written on the background thread and read in
	 * onPostExecute.
	 */
	public ArrayList<HotelData> hotelDataList;
	
	/**
	 * Position of the chosen event within its city's list in eventHash; -1 means none, and
	 * choosing a city resets it to that.
	 */
	private Integer selectedEventIndex = -1;

	// Calendar dialog references
	private CaldroidFragment dialogCaldroidFragment;
	/**
	 * Date sent with the search as year-month-day with a 1-based month and no zero padding,
	 * rebuilt whenever the date changes.
	 */
	private String selectedDate;
	/**
	 * Guard against a second dialog: set before the calendar or an error dialog is shown, cleared
	 * by a pick in the ranged calendar or by dismissing an error dialog.
	 */
	private boolean isDialogShowing = false;

	private SimpleDateFormat formatter;

	private boolean isShowingCalendarDialog;

	/**
	 * True while no pack has been selected yet, so the first pack that setAvailablePackHours
	 * enables gets clicked on.
	 */
	private boolean isFirstItem;

	/**
	 * Set by setAvailablePromoDates when the promo spans more than one day; makes the calendar
	 * click open the picker bounded to the promo range.
	 */
	private boolean useIntervals;

	/** The last search started; its progress dialog is closed with the view. */
	private PromosSearchTask searchTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every pack flag and the interval flag start false for each new fragment instance.
		searchFor3Hours = false;
		searchFor6Hours = false;
		searchFor12Hours = false;
		searchFor24Hours = false;
		searchFor36Hours = false;
		searchFor48Hours = false;
		useIntervals = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.promos_search_fragment, container,
				false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the promo group must be loaded before initComponents builds eventHash
		// from it, the views must exist before the date and time are drawn, and the city and
		// location choice is restored after the packs. setAvailablePromoDates runs last, so a
		// one-day promo replaces the date that setActualDate just drew.
		GuiUtil.showTabsAnimation(getActivity());
		selectedPromosGroup = HotelDataController.getInstance(getActivity())
				.getCurrentPromosGroup();
		activity = getActivity();
		initComponents();
		setActualDate();
		setActualTime();
		// Redraws packs already in searchableTimes; setAvailablePackHours below resets the icons
		// and applies the selection again.
		checkHoursPackList();
		setTitle();
		setAvailablePackHours();
		restoreSelectedData();
		setAvailablePromoDates();
	}

	@Override
	public void onDestroyView() {
		// The progress dialog belongs to the activity of this view, so it is closed before that
		// activity goes. The search runs on: attachFragment retains this fragment, so onPostExecute
		// uses the activity it is attached to by then.
		if (searchTask != null && searchTask.dialog != null && searchTask.dialog.isShowing()) {
			searchTask.dialog.dismiss();
		}
		super.onDestroyView();
	}

	private void initComponents() {
		// The search button starts disabled and gets its listener only once an event can be
		// resolved; createEventsHash must run before initLists, which reads eventHash.
		btnCalendar = (Button) getView().findViewById(R.id.PromosSearchFragment_imb_calendar);
		btnTime = (Button) getView().findViewById(R.id.PromosSearchFragment_btnTime);
		btnSearch = (Button) getView().findViewById(R.id.PromosSearchFragment_btn_search);
		weekday = (TextView) getView().findViewById(R.id.PromosSearchFragment_weekday);
		mes = (TextView) getView().findViewById(R.id.PromosSearchFragment_month);
		eventCityView = (TextView) getView().findViewById(R.id.PromosSearchFragment_eventCityView);
		eventLocationView = (TextView) getView().findViewById(R.id.PromosSearchFragment_eventLocationView);
		btnTime.setOnClickListener(this);
		btnSearch.setEnabled(false);
		btnCalendar.setOnClickListener(this);
		eventCityView.setOnClickListener(this);
		createEventsHash();
		initLists();

		// The pack icons get click listeners only when enablePackHour enables them.
		ib_3 = (ImageView) getView().findViewById(R.id.PromosSearchFragment_imv_three);
		ib_6 = (ImageView) getView().findViewById(R.id.PromosSearchFragment_imv_six);
		ib_12 = (ImageView) getView().findViewById(R.id.PromosSearchFragment_imv_twelve);
	}

	private void createEventsHash() {
		// An event whose city is already a key is appended, so events keep group order within a
		// city. HashMap gives no key order, so the city dialog lists cities in no set order.
		// Example: events A in x, B in y, C in x give x→[A, C] and y→[B].
		eventHash = new HashMap<String,ArrayList<Event>>();
		ArrayList<Event> eventList;
		for (Event current :selectedPromosGroup.getEvents()) {
			if (eventHash.containsKey(current.getCity())) {
				eventList = eventHash.get(current.getCity());
				eventList.add(current);
			}else{
				eventList = new ArrayList<Event>();
				eventList.add(current);
				eventHash.put(current.getCity(), eventList);
			}
		}
	}

	/**
	 * Check if promos date range are available
	 */
	public void setAvailablePromoDates() {
		startDate = selectedPromosGroup.getApp_promos_act_date();
		expDate = selectedPromosGroup.getApp_promos_exp_date();
		// Both dates are compared as raw strings. If they are equal the promo lasts a single day:
		// that day becomes the date, which cannot be changed; otherwise the picker is limited to
		// the range. A null start date throws here.
		if (startDate.equals(expDate)) {
			disableCalendarButton();
			try {
				// A parse failure is only logged, and the date stays at today's.
				setBtnCalendarText(new SimpleDateFormat("yyyy-MM-dd").parse(startDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			useIntervals = true;
		}
	}

	/**
	 * Disables calendar button when the promo starts and expires on the same date
	 */
	private void disableCalendarButton() {
		// Removing the listener as well as disabling keeps onClick from opening a picker for a
		// one-day promo.
		btnCalendar.setEnabled(false);
		btnCalendar.setOnClickListener(null);
		btnCalendar.setTextColor(getResources().getColor(
				R.color.disabled_gray_label));
		mes.setTextColor(getResources().getColor(R.color.disabled_gray_label));
		weekday.setTextColor(getResources().getColor(
				R.color.disabled_gray_label));
	}

	private void initLists() {
		// Fixes the city and location views from how many choices exist. With show_label 0 the
		// location view is hidden, and a group with exactly one event fixes its city and enables
		// search at once. Otherwise a single city is fixed and the location picker enabled, or
		// with several cities the location view stays disabled until a city is chosen; its text is
		// the group label in lower case as a prompt.
		eventCityView.setText(getString(R.string.ciudad));
		if(selectedPromosGroup.getShow_label() == 0){
			if (selectedPromosGroup.getEvents().size() == 1) {
				disableTextView(eventCityView);
				eventCityView.setText(eventHash.keySet().iterator().next());
				btnSearch.setEnabled(true);
				btnSearch.setOnClickListener(this);
			}
			eventLocationView.setVisibility(View.GONE);
		}else{
			if (eventHash.keySet().size() == 1) {
				disableTextView(eventCityView);
				eventCityView.setText(eventHash.keySet().iterator().next());
				enableLocationView();
			}else{
				disableTextView(eventLocationView);
			}
			eventLocationView.setText(selectedPromosGroup.getLabel().toLowerCase());
		}
	}

	private void disableTextView(TextView textView) {
		// The view stays visible as a fixed, non-clickable value in the disabled colour.
		textView.setVisibility(View.VISIBLE);
		textView.setEnabled(false);
		textView.setTextColor(getResources().getColor(
				R.color.disabled_dark_blue_label));
	}
	/**
	 * Shows the Caldroid calendar dialog without date limits
	 */
	private void showCalendarDialog() {
		// Used when useIntervals is false; this picker has no date limits, and a picked Date is
		// drawn through setBtnCalendarText after the dialog is dismissed.
		formatter = new SimpleDateFormat("yyyy-MM-dd");

		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				dialogCaldroidFragment.dismiss();
				setBtnCalendarText(date);

			}

			@Override
			public void onChangeMonth(int month, int year) {
				// NOOP
			}
		};

		// Setup caldroid fragment
		final String dialogTag = "CALDROID_DIALOG_FRAGMENT";
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle", getString(R.string.calendar_title));
		dialogCaldroidFragment = new CaldroidFragment();
		dialogCaldroidFragment.setArguments(bundle);
		dialogCaldroidFragment.setCaldroidListener(listener);

		dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(),
				dialogTag);

		// The dismiss listener is attached only if the dialog already exists right after show().
		if (dialogCaldroidFragment.getDialog() != null)
			dialogCaldroidFragment.getDialog().setOnDismissListener(
					new OnDismissListener() {
						@Override
						public void onDismiss(final DialogInterface dialog) {
							dialog.dismiss();
							isShowingCalendarDialog = false;
						}
					});
	}

	/**
	 * Shows the Caldroid calendar dialog limited to the promos period(date range)
	 */
	private void showCalendarDialog(String startDate, String expDate) throws ParseException {
		// Same picker as the unbounded one but limited to the promo's start and expiry dates, both
		// parsed as yyyy-MM-dd; a string that does not parse throws before anything is shown, and
		// onClick only logs it.
		formatter = new SimpleDateFormat("yyyy-MM-dd");

		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Clears the guard set by onClick so the calendar button can open the picker
				// again.
				isDialogShowing = false;
				dialogCaldroidFragment.dismiss();
				setBtnCalendarText(date);
			}

			@Override
			public void onChangeMonth(int month, int year) {
				// NOOP
			}
		};

		// Setup caldroid fragment
		final String dialogTag = "CALDROID_DIALOG_FRAGMENT";
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle", getString(R.string.calendar_title));
		dialogCaldroidFragment = new CaldroidFragment();
		dialogCaldroidFragment.setArguments(bundle);
		dialogCaldroidFragment.setCaldroidListener(listener);

		Date convertedStartDate = formatter.parse(startDate);
		Date convertedExpDate = formatter.parse(expDate);

		dialogCaldroidFragment.setMinDate(convertedStartDate);
		dialogCaldroidFragment.setMaxDate(convertedExpDate);

		dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(),
				dialogTag);

		if (dialogCaldroidFragment.getDialog() != null)
			dialogCaldroidFragment.getDialog().setOnDismissListener(
					new OnDismissListener() {
						@Override
						public void onDismiss(final DialogInterface dialog) {
							dialog.dismiss();
							isShowingCalendarDialog = false;
						}
					});
	}

	/**
	 * Sets calendar button text based on date selection
	 * @param date
	 */
	protected void setBtnCalendarText(Date date) {
		// Copies the date's fields into the date state and marks it as user-set, so setActualDate
		// redraws it later instead of today. Example: the 5th of month index 2 shows "05", the
		// label for index 2 and a selectedDate ending in -3-5.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date.getTime());

		@SuppressWarnings("unused")
		final int day = cal.get(Calendar.DAY_OF_WEEK);

		setMonth(cal.get(Calendar.MONTH));
		setMonthday(cal.get(Calendar.DATE));
		setWeek(cal.get(Calendar.DAY_OF_WEEK));
		setYear(cal.get(Calendar.YEAR));
		setModifydate(true);

		if (monthday < 10) {
			btnCalendar.setText("0" + monthday);
		} else {
			btnCalendar.setText("" + monthday);
		}

		setSem(week);
		setMes(month);
		weekday.setText("" + sem);
		mes.setText("" + ms);
		weekday.setText("" + sem);
		mes.setText("" + ms);
		// Calendar months are 0-based, hence the +1; day and month are not zero-padded here.
		selectedDate = year + "-" + (month + 1) + "-" + monthday;
	}
	
	private void showCalendarFragment(String start, String end) {
		CalendarView calendarFragment = new CalendarView();
		Bundle bundle = new Bundle();
		bundle.putString("start", start);
		bundle.putString("end", end);
		calendarFragment.setArguments(bundle);
		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment, calendarFragment);
	}

	/**
	 * Sets the promos name as TextView title
	 */
	public void setTitle() {
		TextView title = (TextView) getView().findViewById(R.id.PromosSearchFragment_title);
		title.setText(selectedPromosGroup.getApp_promos_name());
	}

	/**
	 * Draws the hoursPack icons that will be displayed as actived
	 */
	private void checkHoursPackList() {
		// Only the 3, 6 and 12 hour ids have icons here; other ids are skipped. Nothing is drawn
		// when searchableTimes is still null.
		if (searchableTimes != null) {
			for (Integer current : searchableTimes) {
				switch (current) {
				case Constants.THREE_HOURS_PACK:
					ib_3.setImageResource(R.drawable.threehon);
					break;

				case Constants.SIX_HOURS_PACK:
					ib_6.setImageResource(R.drawable.sixhon);
					break;

				case Constants.TWELVE_HOURS_PACK:
					ib_12.setImageResource(R.drawable.twelvehon);
					break;

				default:
					break;
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// A view reaches here only after a setOnClickListener(this) call, so a pack icon never
		// enabled, or the search button before an event is chosen, does not.
		switch (v.getId()) {
		case R.id.PromosSearchFragment_eventCityView:
			showEventCityListAlert();
			break;
			
		case R.id.PromosSearchFragment_eventLocationView:
			showLocationAlertList();
			break;

		// Each pack icon toggles: its flag decides whether the click adds the id with the on icon
		// or removes it with the off icon. enablePackHour also selects the first pack through this
		// path with performClick.
		case R.id.PromosSearchFragment_imv_three:
			if (!searchFor3Hours) {
				ib_3.setImageResource(R.drawable.threehon);
				searchFor3Hours = true;
				addToSearchableTimes(Constants.THREE_HOURS_PACK);
			} else {
				ib_3.setImageResource(R.drawable.threeh);
				searchFor3Hours = false;
				removeFromSearchableTimes(Constants.THREE_HOURS_PACK);
			}
			break;

		case R.id.PromosSearchFragment_imv_six:
			if (!searchFor6Hours) {
				ib_6.setImageResource(R.drawable.sixhon);
				searchFor6Hours = true;
				addToSearchableTimes(Constants.SIX_HOURS_PACK);
			} else {
				ib_6.setImageResource(R.drawable.sixh);
				searchFor6Hours = false;
				removeFromSearchableTimes(Constants.SIX_HOURS_PACK);
			}
			break;

		case R.id.PromosSearchFragment_imv_twelve:
			if (!searchFor12Hours) {
				ib_12.setImageResource(R.drawable.twelvehon);
				searchFor12Hours = true;
				addToSearchableTimes(Constants.TWELVE_HOURS_PACK);
			} else {
				ib_12.setImageResource(R.drawable.twelveh);
				searchFor12Hours = false;
				removeFromSearchableTimes(Constants.TWELVE_HOURS_PACK);
			}
			break;

		case R.id.PromosSearchFragment_imb_calendar:
			// The check-and-set on isDialogShowing keeps repeated taps from opening a second
			// calendar; the ranged picker is used when useIntervals is set.
			if (useIntervals) {
				try {							
					synchronized (this) {
						if (!isDialogShowing) {
							isDialogShowing = true;
							showCalendarDialog(startDate, expDate);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				synchronized (this) {
					if (!isDialogShowing) {
						isDialogShowing = true;
						showCalendarDialog();
					}
				}
			}
			break;

		case R.id.PromosSearchFragment_btnTime:
			GuiUtil.showTimePicker(activity);
			break;

		case R.id.PromosSearchFragment_btn_search:
			// The task is kept in searchTask so onDestroyView can close its progress dialog.
			searchTask = new PromosSearchTask();
			searchTask.execute();
			break;
		}
	}

	private void showLocationAlertList() {
		// Lists the chosen city's event names in list order, so the picked index matches the
		// position doInBackground reads from eventHash.
		ArrayList<Event> events = eventHash.get(eventCityView.getText());
		CharSequence[] locations = new CharSequence[events.size()];
		for (int i = 0; i < events.size(); i++) {
			locations[i] = events.get(i).getName();
		}
		showLocationsAlertList(locations);
	}
	
	private void showLocationsAlertList(final CharSequence[] locations) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(selectedPromosGroup.getLabel());
		// Picking a location records its index for the search and is what enables the search
		// button when a label is shown.
		builder.setItems(locations, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	eventLocationView.setText(locations[item]);
		    	selectedLocation = locations[item];
		    	selectedEventIndex = item;
				btnSearch.setEnabled(true);
				btnSearch.setOnClickListener(PromosSearchFragment.this);
		    }
		});
		AlertDialog alert = builder.create();

		alert.show();
	}

	private void showEventCityListAlert() {
		// Copies the city keys in the map's iteration order; the picked index only reads back this
		// same array.
		CharSequence[] cities = new CharSequence[eventHash.keySet().size()];
		int i = 0;
		for (String key : eventHash.keySet()) {
			cities[i] = key;
			i++;
		}
		showCitiesAlertList(cities);
	}

	/**
	 * Shows selectable cities where the promo are available
	 * @param items
	 */
	public void showCitiesAlertList(final CharSequence[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getString(R.string.ciudad));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Display the selected City into eventCityView Text
				eventCityView.setText(items[item]);
				// Kept so restoreSelectedData can put the city back when the view is rebuilt.
				selectedCity = items[item];
				// A new city clears the chosen event. When a label is shown, choosing a location
				// sets it afterwards.
				selectedEventIndex = -1;
				if(selectedPromosGroup.getShow_label() == 1){
					enableLocationView();
				}else{
					btnSearch.setEnabled(true);
					btnSearch.setOnClickListener(PromosSearchFragment.this);
				}
			}
		});
		AlertDialog alert = builder.create();

		alert.show();
	}

	protected void enableLocationView() {
		// A city change leaves no location chosen, so the prompt is reset and search turned off
		// until a location is picked; the location view becomes clickable in the normal colour.
		eventLocationView.setText(selectedPromosGroup.getLabel().toLowerCase());
		btnSearch.setEnabled(false);
		btnSearch.setOnClickListener(null);
		eventLocationView.setEnabled(true);
		eventLocationView.setTextColor(getResources().getColor(R.color.dark_blue_label));
		eventLocationView.setOnClickListener(this);
	}

	/**
	 * Adds selected timeFrame to search
	 * 
	 * @param hoursPack
	 */
	private void addToSearchableTimes(Integer hoursPack) {
		// The list is created lazily and holds each id at most once, so a repeated add changes
		// nothing.
		if (searchableTimes == null) {
			searchableTimes = new ArrayList<Integer>();
		}
		if (!searchableTimes.contains(hoursPack)) {
			searchableTimes.add(hoursPack);
		}
	}

	/**
	 * Removes a timeFrame from searchableTimes
	 * 
	 * @param hoursPack
	 */
	private void removeFromSearchableTimes(Integer hoursPack) {
		// remove is called with an Integer, so the id value is removed rather than a position; an
		// absent id or a null list changes nothing.
		if (searchableTimes != null && !searchableTimes.isEmpty()) {
			searchableTimes.remove(hoursPack);
		}
	}

	/**
	 * Creates a search model(hour,day,city,etc)
	 * 
	 * @return SearchModel
	 */
	private SearchModel prepareSearchModel() {
		// The search reads back the texts shown on screen, plus selectedDate as the
		// machine-readable date; the pack list from getSearchableTimes is null if no pack was ever
		// selected.
		String destination = eventCityView.getText().toString();
		String time = btnTime.getText().toString();
		String dayOfMonth = btnCalendar.getText().toString();
		String weekDay = weekday.getText().toString();
		String month = mes.getText().toString();
		ArrayList<Integer> hoursPackList = getSearchableTimes();
		return new SearchModel(destination, time, selectedDate, dayOfMonth,
				weekDay, month, hoursPackList);
	}

	/**
	 * Runs one search: onPreExecute reads the form on the main thread, doInBackground resolves the
	 * event and calls the web service, and onPostExecute stores the results and switches to the
	 * hotel list.
	 */
	class PromosSearchTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		SearchModel _searchModel;

		@Override
		protected void onPreExecute() {
			_searchModel = prepareSearchModel();
			// hora and min are set on the model separately, on top of the values read from the
			// views.
			_searchModel.setHour(hora);
			_searchModel.setMinutes(min);
			_searchModel.setHereNow(false);
			trackCityToeMMa(eventCityView.getText().toString());
			// The progress dialog belongs to the fragment's activity and is given a transparent
			// background and a custom layout.
			dialog = ProgressDialog.show(activity, null, "cargando");
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Event selectedEvent;
				// With a label shown, the event is the location picked at selectedEventIndex in
				// the city's list; without one, the city's first event is used. Example: city x
				// with [A, C] and index 1 searches C.
				if (selectedPromosGroup.getShow_label() == 1) {
					selectedEvent = eventHash.get(eventCityView.getText()).get(selectedEventIndex);
				}else{
					selectedEvent = eventHash.get(eventCityView.getText().toString()).get(0);
				}
				hotelDataList = WSControllerClient.searchDestacados(activity, selectedEvent, selectedDate, _searchModel);
			} catch (Exception e) {
				// Any failure, including a city text that is not a key or an index of -1, closes
				// the progress dialog and cancels the task, which ends in onCancelled with the
				// server error dialog.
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
			// Shows the server error dialog unless another guarded dialog is up; dismissing it
			// clears isDialogShowing.
			Dialog errorDialog = GuiUtil.showErrorDialog((FragmentActivity) activity, getString(R.string.server_error), false);
			synchronized (activity) {
				if (!isDialogShowing) {
					errorDialog.show();
					isDialogShowing = true;
				}
				
				errorDialog.setOnDismissListener(new OnDismissListener() {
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
			// The progress dialog is closed first in both branches.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (isCancelled()) {
				Dialog errorDialog = GuiUtil.showErrorDialog((FragmentActivity) activity, getString(R.string.server_error), false);
				synchronized (activity) {
					if (!isDialogShowing) {
						errorDialog.show();
						isDialogShowing = true;
					}
					
					errorDialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							isDialogShowing = false;
						}
					});
				}
			} else {
				// On success the model and the results are stored in the shared
				// HotelDataController before HotelListFragment replaces this fragment in the tab
				// container.
				HotelDataController.getInstance(activity).setCurrentSearchModel(_searchModel);
				HotelDataController.getInstance(activity).setHotelDataArrayList(hotelDataList);
				GuiUtil.attachFragment((FragmentActivity) activity, R.id.TabsActivity_fragment, new HotelListFragment());
			}
			super.onPostExecute(result);
		}

	}

	public ArrayList<Integer> getSearchableTimes() {
		return searchableTimes;
	}

	public void setSearchableTimes(ArrayList<Integer> searchableTimes) {
		this.searchableTimes = searchableTimes;
	}

	/***
	 * Sets Time on Button as the time when selected on TimePickerDialog
	 */
	public void setBtnTimeText(int currentHora, int currentMin) {
		// Hour 0 and minute 0 become "00" and hours 1 to 9 get a leading zero; other values keep
		// their plain digits. Example: 7 and 30 give "07:30", 0 and 0 give "00:00", 14 and 0 give
		// "14:00". The padded strings are also stored in hora and min.
		String min, hora;

		hora = String.valueOf(currentHora);
		min = String.valueOf(currentMin);
		Log.v("min", min);

		if (min.equals("0")) {
			min = "00";
		}
		if (hora.equals("0")) {
			hora = "00";
		}
		if (Integer.valueOf(hora) < 10 && Integer.valueOf(hora) > 0) {
			hora = "0" + hora;
		}

		btnTime.setText(hora + ":" + min);
		this.hora = hora;
		this.min = min;
	}

	public int getMonthday() {
		return monthday;
	}

	public void setMonthday(int monthday) {
		this.monthday = monthday;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public boolean isModifydate() {
		return modifydate;
	}

	public void setModifydate(boolean modifydate) {
		this.modifydate = modifydate;
	}

	public void trackCityToeMMa(String cityToTrack) {
		// Sends the searched city as extra user info to the analytics library, once per search
		// from onPreExecute.
		Map<String, String> extraData = new HashMap<String, String>();
		extraData.put("Ciudad buscada", cityToTrack);
		eMMa.trackExtraUserInfo(getActivity(), extraData);
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * If this fragment is first called sets the actual time of the day,it gets
	 * the next 30 minutes if the actual minute is more than 15 minutes else it
	 * will set the current hour,if is more than 45 minutes the hour will be increased
	 * in 1. In any case if the hour reach the 24th hour it will be set to zero(00
	 * hour).
	 */
	public void setActualTime() {
		// Rounding examples: 14:10 gives 14:00, 14:20 gives 14:30, 14:50 gives 15:00, and 23:50
		// gives hour 0. Later calls redraw the stored hora and min.
		if (!modifytime) {
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();
			if(today.minute <= 15){
				today.minute = 0;
			}else if(today.minute > 15 && today.minute <= 45 ){
				today.minute = 30;
			}else if(today.minute > 45){
				today.minute = 0;
				today.hour++;
				if(today.hour == 24){
					today.hour = 0;					
				}
			}
			hora = String.valueOf(today.hour);
			min = String.valueOf(today.minute);

			// Rounding leaves only minute 0 or 30, so 0 is the only value needing padding.
			if (min.equals("0")) {
				min = "00";
			}
			btnTime.setText(today.format("%k:%M"));
			modifytime = true;
		} else {
			btnTime.setText(hora + ":" + min);
		}
	}

	/***
	 * Sets the actual week to the day when user selected the day from calendar
	 * 
	 * @param semana
	 */
	public void setSem(int semana) {
		// Maps a Calendar day-of-week constant to a three-letter Spanish label; a value outside 1
		// to 7 leaves sem unchanged.
		if (semana == Calendar.MONDAY) {
			sem = "LUN";
		} else if (semana == Calendar.TUESDAY) {
			sem = "MAR";
		} else if (semana == Calendar.WEDNESDAY) {
			sem = "MIE";
		} else if (semana == Calendar.THURSDAY) {
			sem = "JUE";
		} else if (semana == Calendar.FRIDAY) {
			sem = "VIE";
		} else if (semana == Calendar.SATURDAY) {
			sem = "SAB";
		} else if (semana == Calendar.SUNDAY) {
			sem = "DOM";
		}
	}

	/***
	 * Sets the actual month to the one corresponding to the month selected from
	 * calendar
	 * 
	 * @param mes
	 */
	public void setMes(int mes) {
		// Maps a 0-based Calendar month to a three-letter Spanish label; a value outside 0 to 11
		// leaves ms unchanged.
		if (mes == Calendar.JANUARY) {
			ms = "ENE";
		} else if (mes == Calendar.FEBRUARY) {
			ms = "FEB";
		} else if (mes == Calendar.MARCH) {
			ms = "MAR";
		} else if (mes == Calendar.APRIL) {
			ms = "ABR";
		} else if (mes == Calendar.MAY) {
			ms = "MAY";
		} else if (mes == Calendar.JUNE) {
			ms = "JUN";
		} else if (mes == Calendar.JULY) {
			ms = "JUL";
		} else if (mes == Calendar.AUGUST) {
			ms = "AGO";
		} else if (mes == Calendar.SEPTEMBER) {
			ms = "SEP";
		} else if (mes == Calendar.OCTOBER) {
			ms = "OCT";
		} else if (mes == Calendar.NOVEMBER) {
			ms = "NOV";
		} else if (mes == Calendar.DECEMBER) {
			ms = "DIC";
		}
	}

	/***
	 * If the calendar dialogs has not been opened since this fragment
	 * initialization,the current date will be set. In other case the date
	 * corresponding to user selection in calendar will be set.
	 */
	public void setActualDate() {
		if (!modifydate) {
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();

			monthday = today.monthDay;
			month = today.month;
			// Time.weekDay counts Sunday as 0 while Calendar.SUNDAY is 1, so adding 1 gives the
			// constant setSem expects; Time.month is 0-based like Calendar's.
			week = today.weekDay + 1;

			if (monthday < 10) {
				btnCalendar.setText("0" + monthday);
			} else {
				btnCalendar.setText("" + monthday);
			}

			setSem(week);
			setMes(month);
			weekday.setText("" + sem);
			mes.setText("" + ms);

			// Marks the date as set so a rebuilt view keeps the date instead of reading today
			// again.
			modifydate = true;
			year = today.year;

		} else {
			if (monthday < 10) {
				btnCalendar.setText("0" + monthday);
			} else {
				btnCalendar.setText("" + monthday);
			}

			setSem(week);
			setMes(month);
			weekday.setText("" + sem);
			mes.setText("" + ms);

			weekday.setText("" + sem);
			mes.setText("" + ms);
		}

		selectedDate = year + "-" + (month + 1) + "-" + monthday;
	}

	/***
	 * Sets time for the query formatted with ":" in middle

	 * @param time
	 */
	public void setBtnTimeText(String time) {
		btnTime.setText(time);
	}

	/**
	 * Shows availables pack of hours for the selected promos group
	 */
	private void setAvailablePackHours() {
		// isFirstItem becomes true only when nothing is selected, so a kept selection is not
		// toggled by an automatic click.
		if (searchableTimes == null || searchableTimes.isEmpty()) {
			isFirstItem = true;
		}

				ArrayList<PackHour> packHoursArray = selectedPromosGroup.getPackHours();
				// All icons are disabled first; each pack id of the group is then enabled, and the
				// first one is clicked on when nothing was selected.
				disableAllPackHours();
				if (packHoursArray != null) {
					for (int i = 0; i < packHoursArray.size(); i++) {
						// A null entry shows the server error dialog and returns, leaving later
						// packs disabled and the selection icons not redrawn.
						if (packHoursArray.get(i) == null) {
							Dialog error = GuiUtil.showErrorDialog(
									(FragmentActivity) activity,
									getString(R.string.server_error), true);

							// This synchronized block prevents opening a
							// new error dialog while another one is being shown
							synchronized (activity) {
								if (!isDialogShowing) {
									error.show();
									isDialogShowing = true;
								}
								error.setOnDismissListener(new OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										isDialogShowing = false;
									}
								});
							}
							return;
						}
						// Example: packs for 6 and 12 hours with nothing selected enable both and
						// click the 6-hour one, adding it to searchableTimes.
						enablePackHour(packHoursArray.get(i).getId(), isFirstItem);
						if (isFirstItem) {
							isFirstItem = false;
						}
					}
					// A group with an empty pack list enables every pack and, through
					// enableAllPackHours, clicks the 3-hour one.
					if (packHoursArray != null && packHoursArray.isEmpty()) {
						enableAllPackHours();
					}
					// Re-applies flags and on icons for ids still in searchableTimes after the
					// icons were reset.
					setSelectedPackHours();
		}
	}

	/**
	 * Enables all pack hours buttons (3h,6h,12h)
	 */
	private void enableAllPackHours() {
		enablePackHour(Constants.THREE_HOURS_PACK, true);
		enablePackHour(Constants.SIX_HOURS_PACK, false);
		enablePackHour(Constants.TWELVE_HOURS_PACK, false);
		enablePackHour(Constants.TWENTY_FOUR_HOURS_PACK, false);
		enablePackHour(Constants.THIRTY_SIX_HOURS_PACK, false);
		enablePackHour(Constants.FOURTY_EIGHT_HOURS_PACK, false);
	}

	private void setSelectedPackHours() {
		// Sets the flag and the on icon for each selected id; flags of unselected packs are left
		// as they are.
		if (searchableTimes != null) {
			for (Integer current : searchableTimes) {
				switch (current) {
				case Constants.THREE_HOURS_PACK:
					searchFor3Hours = true;
					ib_3.setImageResource(R.drawable.threehon);
					break;

				case Constants.SIX_HOURS_PACK:
					searchFor6Hours = true;
					ib_6.setImageResource(R.drawable.sixhon);
					break;

				case Constants.TWELVE_HOURS_PACK:
					searchFor12Hours = true;
					ib_12.setImageResource(R.drawable.twelvehon);
					break;

				default:
					break;
				}
			}
		}
	}
	/**
	 * Enables a specific pack hour(3,6,12). If its the first pack hour
	 * loaded will dispatch the action related to its click event
	 * 
	 * @param packHourId
	 * @param isFirstPackHour
	 */
	private void enablePackHour(int packHourId, boolean isFirstPackHour) {
		// Only the 3, 6 and 12 hour ids have icons; other ids leave packHourImageView null and
		// change nothing. performClick goes through onClick, so the first pack is selected exactly
		// as a tap would select it.
		ImageView packHourImageView = null;
		switch (packHourId) {
		case Constants.THREE_HOURS_PACK:
			packHourImageView = ib_3;
			ib_3.setOnClickListener(this);
			GuiUtil.enableImageButton(getActivity(), ib_3, R.drawable.threeh);

			break;
		case Constants.SIX_HOURS_PACK:
			packHourImageView = ib_6;
			ib_6.setOnClickListener(this);
			GuiUtil.enableImageButton(getActivity(), ib_6, R.drawable.sixh);

			break;
		case Constants.TWELVE_HOURS_PACK:
			packHourImageView = ib_12;
			ib_12.setOnClickListener(this);
			GuiUtil.enableImageButton(getActivity(), ib_12, R.drawable.twelveh);
			break;
		}
		if (packHourImageView != null && isFirstPackHour) {
			packHourImageView.performClick();
		}
	}

	/***
	 * Disable all TimeFrames for reset mode
	 */
	public void disableAllPackHours() {
		// The icons come back only through enablePackHour.
		GuiUtil.disableImageButton(activity, ib_3, R.drawable.threeh);
		GuiUtil.disableImageButton(activity, ib_6, R.drawable.sixh);
		GuiUtil.disableImageButton(activity, ib_12, R.drawable.twelveh);
	}

	private void restoreSelectedData() {
		// Runs only when a city was chosen earlier on this instance. With the location view
		// showing, search is enabled again only if a location index was also kept and the city is
		// still a key; with the location view hidden, the city alone is enough.
		if (eventHash == null || selectedCity == null || selectedCity.equals("")) {
		}else{
			
			eventCityView.setText(selectedCity);
			if (eventLocationView.isShown()) {
				if (selectedEventIndex != -1 && eventHash.containsKey(selectedCity)) {
					eventLocationView.setText(eventHash.get(selectedCity).get(selectedEventIndex).getName());
					eventLocationView.setEnabled(true);
					eventLocationView.setTextColor(getResources().getColor(R.color.dark_blue_label));
					eventLocationView.setOnClickListener(this);
					btnSearch.setEnabled(true);
					btnSearch.setOnClickListener(this);
				}
			}else{
				btnSearch.setEnabled(true);
				btnSearch.setOnClickListener(this);
			}
		}
	}

	public CaldroidFragment getDialogCaldroidFragment() {
		return dialogCaldroidFragment;
	}

	public void setDialogCaldroidFragment(
			CaldroidFragment dialogCaldroidFragment) {
		this.dialogCaldroidFragment = dialogCaldroidFragment;
	}

	public boolean isDialogShowing() {
		return isDialogShowing;
	}

	public void setDialogShowing(boolean isDialogShowing) {
		this.isDialogShowing = isDialogShowing;
	}
	
}
