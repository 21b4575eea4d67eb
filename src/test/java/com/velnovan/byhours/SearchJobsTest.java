/*
 * Drives the home screen under Robolectric the way a user would: it types a destination and picks
 * it from the drop-down, chooses a date, time and hour packs, and taps search or "here and now".
 * It then reads the hotel list, the details screen, dialogs and toasts that follow. Nearly every
 * test starts from openHome, which waits for the search button to be enabled and makes the window
 * visible and focused. The step helpers (pickDestination, pickDate, pickTime, turn, tapRow) act
 * for the user, and names, distances, rowView and text read what is on screen.
 * HotelDataController's shared instance holds the search answer that several tests check alongside
 * the screen.
 */
package com.velnovan.byhours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velnovan.byhours.gui.FiltersFragment;
import com.velnovan.byhours.gui.HomeFragment;
import com.velnovan.byhours.gui.HotelDetailsFragment;
import com.velnovan.byhours.gui.HotelListFragment;
import com.velnovan.byhours.gui.TabsActivity;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.AutoCompleteItem;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-4: search by destination, date, time and packs; here and now; the hotel list. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@Test
	public void searchByDestinationDateTimeAndPackOpensTheOnlyHotel() {
		FragmentActivity tabs = openHome();
		pickDestination(tabs, "mad", "Madrid");

		// pickDate returns the day it chose, so the calendar button's two-digit day can be
		// compared; a pick landing on the 5th must show "05".
		Calendar tomorrow = pickDate(tabs, 1);
		assertEquals(String.format("%02d", tomorrow.get(Calendar.DAY_OF_MONTH)), text(tabs, R.id.home_imb_calendar));

		// At 21:00 only Hotel Puerta del Sol's junior suite has a 12-hour pack free in Madrid.
		pickTime(tabs, 21, 0);
		assertEquals("21:00", text(tabs, R.id.home_imb_clock));
		// The three-hour pack starts selected, so this tap turns it off and the next selects the
		// twelve-hour pack alone.
		AppDriver.click(tabs, R.id.home_imv_three);
		AppDriver.click(tabs, R.id.home_imv_twelve);

		AppDriver.click(tabs, R.id.home_btn_search);
		// A single result goes straight to the details screen instead of the list; the count check
		// below confirms there was only one.
		HotelDetailsFragment details = AppDriver.waitShown(tabs, HotelDetailsFragment.class);
		AppDriver.waitFor("hotel name", () -> details.getView() != null
				&& "Hotel Puerta del Sol".equals(text(tabs, R.id.HotelDeitalFragment_hotelName)));
		assertEquals(1, HotelDataController.getInstance(tabs).getHotelDataArrayList().size());
	}

	@Test
	public void searchHereAndNowListsTheHotelsAroundTheDevice() {
		FragmentActivity tabs = openHome();
		// The device is placed before tapping "here and now" so that search is centred on these
		// coordinates.
		AppDriver.placeDevice(40.4170, -3.7036);

		AppDriver.click(tabs, R.id.home_imb_aqui);
		HotelListFragment list = AppDriver.waitShown(tabs, HotelListFragment.class);
		// The Madrid hotels within 10 km; Gran Via Suites only while its hours are open.
		List<String> names = names(list);
		assertTrue(names.toString(), names.containsAll(List.of("Hotel Puerta del Sol", "Hostal Lavapies")));
		// Together with the check above, this bounds the list: both hotels must be present and
		// nothing outside the three Madrid hotels may appear.
		assertTrue(names.toString(), List.of("Hotel Puerta del Sol", "Gran Via Suites", "Hostal Lavapies").containsAll(names));
		for (float km : distances(list)) {
			assertTrue(km + " km away", km <= 10);
		}
	}

	@Test
	public void hotelListSortsByPriceCategoryAndDistanceAndChangesTime() throws Exception {
		FragmentActivity tabs = openHome();
		HotelListFragment list = searchMadridTomorrowAtNoon(tabs);

		// The list opens sorted by price, lowest first; a second tap turns the order round.
		assertEquals(List.of("Hostal Lavapies", "Hotel Puerta del Sol", "Gran Via Suites"), names(list));
		// The list opens ascending by price, so this first tap reverses it.
		AppDriver.click(tabs, R.id.HotelListFragment_btnPrecio);
		assertEquals(List.of("Gran Via Suites", "Hotel Puerta del Sol", "Hostal Lavapies"), names(list));
		// A first tap on category sorts ascending, and the second tap below reverses it.
		AppDriver.click(tabs, R.id.HotelListFragment_btnCategoria);
		assertEquals(List.of("Hostal Lavapies", "Hotel Puerta del Sol", "Gran Via Suites"), names(list));
		AppDriver.click(tabs, R.id.HotelListFragment_btnCategoria);
		assertEquals(List.of("Gran Via Suites", "Hotel Puerta del Sol", "Hostal Lavapies"), names(list));
		AppDriver.click(tabs, R.id.HotelListFragment_btnDistancia);
		List<Float> km = distances(list);
		// The pairwise check assumes the three rows of this search.
		assertTrue("not nearest first: " + km, km.get(0) <= km.get(1) && km.get(1) <= km.get(2));

		// The drum picker: at 08:00 Gran Via Suites (open from 10:00) drops out of a new search.
		AppDriver.click(tabs, R.id.HotelListFragment_btnTime);
		// The time button opens a dialog rather than an activity, so the latest dialog is the drum
		// just shown.
		Dialog drum = ShadowDialog.getLatestDialog();
		assertTrue(drum.isShowing());
		ViewGroup picker = (ViewGroup) drum.findViewById(R.id.TimePickerDialog_timePicker);
		// The picker's first child is the hour drum and its second the minute drum.
		turn((NumberPicker) picker.getChildAt(0), "08");
		turn((NumberPicker) picker.getChildAt(1), "00");
		drum.findViewById(R.id.btn_tim_ok).performClick();
		// OK starts a new search, so the test waits until the list holds two rows before checking
		// it.
		AppDriver.waitFor("new search", () -> names(list).size() == 2);
		assertFalse(drum.isShowing());
		// The list's time button shows the hour without a leading zero or space.
		assertEquals("8:00", text(tabs, R.id.HotelListFragment_btnTime));
		assertFalse(names(list).contains("Gran Via Suites"));
		// Sorting again sorts the new search's hotels.
		AppDriver.click(tabs, R.id.HotelListFragment_btnPrecio);
		assertEquals(List.of("Hostal Lavapies", "Hotel Puerta del Sol"), names(list));
	}

	@Test
	public void filtersNarrowTheListByPriceAndCategory() {
		FragmentActivity tabs = openHome();
		searchMadridTomorrowAtNoon(tabs);

		assertEquals(View.VISIBLE, tabs.findViewById(R.id.btnFilters).getVisibility());
		AppDriver.click(tabs, R.id.btnFilters);
		AppDriver.waitShown(tabs, FiltersFragment.class);
		((TextView) tabs.findViewById(R.id.filters_etxt_maxprice)).setText("50");
		AppDriver.click(tabs, R.id.filters_imv_twostar);
		AppDriver.click(tabs, R.id.filters_btn_filter);
		HotelListFragment list = AppDriver.waitShown(tabs, HotelListFragment.class);
		assertEquals(List.of("Hotel Puerta del Sol"), names(list));
		// Filters narrow only what is shown; the controller still holds all three hotels from the
		// search.
		assertEquals(3, HotelDataController.getInstance(tabs).getHotelDataArrayList().size());
	}

	@Test
	public void searchRulesStopBadSearchesWithAMessage() {
		FragmentActivity tabs = openHome();
		// With the field empty, the empty-destination rule is the one reported.
		AppDriver.click(tabs, R.id.home_btn_search);
		assertEquals(string(R.string.msg_empty_destionation_field), ShadowToast.getTextOfLatestToast());

		pickDestination(tabs, "mad", "Madrid");
		// This tap turns off the only selected pack, which leaves no pack for the search.
		AppDriver.click(tabs, R.id.home_imv_three);
		AppDriver.click(tabs, R.id.home_btn_search);
		assertEquals(string(R.string.hours_pack_label), ShadowToast.getTextOfLatestToast());

		AppDriver.click(tabs, R.id.home_imv_three);
		// The date is still today, so 0:00 is already past.
		pickTime(tabs, 0, 0);
		AppDriver.click(tabs, R.id.home_btn_search);
		assertEquals(string(R.string.msg_time_from_past), ShadowToast.getTextOfLatestToast());

		// Moving the date to tomorrow makes 0:00 valid. The remaining fault is a destination that
		// was typed but never picked from the list.
		pickDate(tabs, 1);
		type(tabs, "Atlantis");
		AppDriver.click(tabs, R.id.home_btn_search);
		assertEquals(string(R.string.msg_incorrect_destionation_field), ShadowToast.getTextOfLatestToast());
		// A refused search leaves Home in front.
		assertTrue(AppDriver.shown(tabs) instanceof HomeFragment);
	}

	@Test
	public void hereAndNowWithoutGpsOrHotelsAroundShowsADialog() {
		FragmentActivity tabs = openHome();
		LocationManager manager = (LocationManager) AppDriver.context().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, "here and now" asks for it through a dialog fragment tagged
		// enableGpsDialog.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppDriver.click(tabs, R.id.home_imb_aqui);
		AppDriver.waitFor("gps dialog", () -> tabs.getSupportFragmentManager().findFragmentByTag("enableGpsDialog") != null);

		// These coordinates are far from every hotel in the data.
		AppDriver.placeDevice(40.7128, -74.0060);
		AppDriver.click(tabs, R.id.home_imb_aqui);
		// Waiting for a dialog with an ErrorDialog_title view tells the no-rooms dialog apart from
		// the GPS one.
		AppDriver.waitFor("no rooms dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.ErrorDialog_title) != null;
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.title_no_rooms_available), ((TextView) dialog.findViewById(R.id.ErrorDialog_title)).getText().toString());
		assertEquals(string(R.string.msg_no_rooms_available), ((TextView) dialog.findViewById(R.id.ErrorDialog_text)).getText().toString());
		assertTrue(AppDriver.shown(tabs) instanceof HomeFragment);
	}

	@Test
	public void aHotelTappedInTheListOpensAtTheListsTimeOrShowsAnError() {
		FragmentActivity tabs = openHome();
		HotelListFragment list = searchMadridTomorrowAtNoon(tabs);
		// The time dialog cancelled at once leaves the search's time.
		AppDriver.click(tabs, R.id.HotelListFragment_btnTime);
		// Cancel is pressed right away, without turning either drum.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tim_can).performClick();
		tapRow(list, 0);
		AppDriver.waitFor("details", () -> AppDriver.shown(tabs) instanceof HotelDetailsFragment
				&& "Hostal Lavapies".equals(text(tabs, R.id.HotelDeitalFragment_hotelName)));
		// The details screen takes the list's 12:00 time.
		assertEquals("12:00", text(tabs, R.id.HotelDeitalFragment_btnTime));

		// With the server out of reach, the list stays and says so.
		tabs.onBackPressed();
		HotelListFragment back = AppDriver.waitShown(tabs, HotelListFragment.class);
		// errorWithServerDown runs the tap and returns the message it produced, which must be the
		// server_error string.
		assertEquals(string(R.string.server_error), AppDriver.errorWithServerDown(() -> tapRow(back, 0)));
		assertTrue(AppDriver.shown(tabs) instanceof HotelListFragment);
	}

	@Test
	public void afterAPushedSearchTheUserSearchesWhatTheyType() {
		FragmentActivity tabs = AppDriver.openTabs();
		// A push opens Home with its own search; back there, the user clears the field and types.
		((TabsActivity) tabs).pushTag("search-city-Madrid");
		AppDriver.waitShown(tabs, HotelListFragment.class);
		tabs.onBackPressed();
		AppDriver.waitShown(tabs, HomeFragment.class);
		AppDriver.waitFor("destination list", () -> tabs.findViewById(R.id.home_btn_search).isEnabled());

		// Setting an empty text first clears whatever the pushed search left in the field.
		type(tabs, "");
		type(tabs, "Barcelona");
		pickDate(tabs, 1);
		AppDriver.click(tabs, R.id.home_btn_search);
		HotelListFragment list = AppDriver.waitShown(tabs, HotelListFragment.class);
		// Every row must be a Barcelona hotel, so nothing from the pushed Madrid search may
		// remain.
		assertTrue(names(list).toString(), List.of("Hotel Rambla Mar", "Barceloneta Beach Hotel").containsAll(names(list)));
	}

	@Test
	public void lateAtNightTheHomeScreenSearchesFromMidnightTomorrow() {
		// The app started at 23:45: the next half hour is tomorrow's midnight.
		AppDriver.prepare(false);
		// The clock is set to 23:45 today before launch, so Home works out its default date and
		// time from that moment.
		SystemClock.setCurrentTimeMillis(LocalDate.now().atTime(23, 45).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		FragmentActivity tabs = (FragmentActivity) AppDriver.launch();
		AppDriver.waitFor("destination list", () -> AppDriver.shown(tabs) instanceof HomeFragment
				&& tabs.findViewById(R.id.home_btn_search).isEnabled());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(String.format("%02d", tomorrow.get(Calendar.DAY_OF_MONTH)), text(tabs, R.id.home_imb_calendar));
		// A one-digit hour is padded with a space, not a zero.
		assertEquals(" 0:00", text(tabs, R.id.home_imb_clock));

		// Here the destination is typed in full and never picked from the list.
		type(tabs, "Madrid");
		AppDriver.click(tabs, R.id.home_btn_search);
		AppDriver.waitShown(tabs, HotelListFragment.class);
	}

	// --- steps a user takes ---

	private static FragmentActivity openHome() {
		FragmentActivity tabs = AppDriver.openTabs();
		AppDriver.waitFor("destination list", () -> tabs.findViewById(R.id.home_btn_search).isEnabled());
		// As the window manager would: the window in front is visible and has the focus, so the
		// drop-down list can show (Robolectric adds windows hidden).
		ViewRootImpl root = tabs.getWindow().getDecorView().getViewRootImpl();
		// Robolectric adds windows hidden, so the decor's root must be marked visible and focused
		// before the field can show its popup.
		root.dispatchAppVisibility(true);
		((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
		// The wait ends only once the field itself sees its window as visible.
		AppDriver.waitFor("window shown", () -> tabs.findViewById(R.id.home_etxt_search).getWindowVisibility() == View.VISIBLE);
		return tabs;
	}

	/** Madrid, tomorrow at 12:00, the default 3-hour pack: all three Madrid hotels. */
	private static HotelListFragment searchMadridTomorrowAtNoon(FragmentActivity tabs) {
		// The prefix is "madr" here, but "mad" in the tests that call pickDestination directly.
		pickDestination(tabs, "madr", "Madrid");
		pickDate(tabs, 1);
		pickTime(tabs, 12, 0);
		AppDriver.click(tabs, R.id.home_btn_search);
		return AppDriver.waitShown(tabs, HotelListFragment.class);
	}

	private static void type(FragmentActivity tabs, String text) {
		AutoCompleteTextView field = (AutoCompleteTextView) tabs.findViewById(R.id.home_etxt_search);
		// AutoCompleteTextView shows its drop-down only while focused, so focus comes before the
		// text.
		field.requestFocus();
		field.setText(text);
		// Idling the main looper runs the filtering and posts that setText queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the start of a destination and taps it in the drop-down list. */
	private static void pickDestination(FragmentActivity tabs, String typed, String label) {
		type(tabs, typed);
		AutoCompleteTextView field = (AutoCompleteTextView) tabs.findViewById(R.id.home_etxt_search);
		AppDriver.waitFor("suggestions", field::isPopupShowing);
		// The popup is taken from the application shadow's latest ListPopupWindow, which is the
		// field's drop-down once it is showing.
		ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		ListView suggestions = popup.getListView();
		// The list reloaded meanwhile may show other rows (all destinations): the row is found and
		// tapped in one go, once it is on screen.
		int[] at = { -1 };
		AppDriver.waitFor(label + " suggested", () -> {
			// The index is reset on each poll, so a row index from a list that has since reloaded
			// is never reused.
			at[0] = -1;
			for (int i = 0; i < suggestions.getAdapter().getCount() && at[0] < 0; i++) {
				if (label.equals(((AutoCompleteItem) suggestions.getAdapter().getItem(i)).getLabel())) {
					at[0] = i;
				}
			}
			// onScreen gives the row's view, or null while that row is not laid out, so the wait
			// lasts until the row can be tapped.
			return at[0] >= 0 && AppDriver.onScreen(suggestions, at[0]) != null;
		});
		// The index serves as both position and id for the click.
		suggestions.performItemClick(AppDriver.onScreen(suggestions, at[0]), at[0], at[0]);
		AppDriver.waitFor("completion", () -> label.equals(field.getText().toString()));
	}

	/** Opens the calendar dialog and taps the day so many days from today. */
	private static Calendar pickDate(FragmentActivity tabs, int daysAhead) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysAhead);
		AppDriver.pickDate(tabs, R.id.home_imb_calendar, day);
		return day;
	}

	/** Taps the list's row at that position. */
	private static void tapRow(HotelListFragment list, int position) {
		ListView view = (ListView) list.getView().findViewById(R.id.HotelListFragment_hotelListView);
		view.performItemClick(AppDriver.row(view, position), position, position);
	}

	/** Turns a drum to a value as a finger would, telling its listener. */
	private static void turn(NumberPicker drum, String value) throws Exception {
		// The value's index among the displayed labels is its offset from the drum's minimum; a
		// drum with minimum 0 showing "08" at index 8 is set to 8.
		int index = List.of(drum.getDisplayedValues()).indexOf(value);
		assertTrue(value + " not on the drum", index >= 0);
		// The private setValueInternal is called with notify true because it tells the drum's
		// listener, which the public setValue does not.
		Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		setValue.setAccessible(true);
		setValue.invoke(drum, drum.getMinValue() + index, true);
	}

	/** The clock button opens TimePickerActivity; its answer comes back to the tabs. */
	private static void pickTime(FragmentActivity tabs, int hour, int minute) {
		AppDriver.click(tabs, R.id.home_imb_clock);
		// The clock click only records the activity it asked to start for a result; the test
		// starts that activity itself from the recorded intent.
		Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
		Activity picker = AppDriver.start(request);
		TimePicker timePicker = (TimePicker) picker.findViewById(R.id.TimePickerActivity_timePicker);
		timePicker.setHour(hour);
		timePicker.setMinute(minute);
		AppDriver.click(picker, R.id.TimePickerActivity_btnOk);
		// OK must finish the picker, or there is no result to pass back.
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are delivered to the tabs as the answer to the same
		// request.
		shadowOf(tabs).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	// --- what the user sees ---

	/** The distances in the list's rows ("a 1.23 km"), top to bottom. */
	private static List<Float> distances(HotelListFragment list) {
		List<Float> km = new ArrayList<Float>();
		// There is one distance per row, and the row count comes from names.
		for (int i = 0; i < names(list).size(); i++) {
			String shown = ((TextView) rowView(list, i, R.id.HotelListItem_distance)).getText().toString();
			// The "a " prefix and " km" suffix are stripped from each label, so "a 1.23 km"
			// becomes 1.23.
			km.add(Float.valueOf(shown.replace("a ", "").replace(" km", "")));
		}
		return km;
	}

	/** The hotel names in the list's rows, top to bottom. */
	private static List<String> names(HotelListFragment list) {
		ListView view = (ListView) list.getView().findViewById(R.id.HotelListFragment_hotelListView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows off screen
			// are read as well.
			View row = view.getAdapter().getView(i, null, view);
			names.add(((TextView) row.findViewById(R.id.HotelListItem_hotelName)).getText().toString());
		}
		return names;
	}

	/**
	 * The row is built the same way as in names, and the view with the given id is returned from
	 * it.
	 */
	private static View rowView(HotelListFragment list, int position, int id) {
		ListView view = (ListView) list.getView().findViewById(R.id.HotelListFragment_hotelListView);
		return view.getAdapter().getView(position, null, view).findViewById(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return AppDriver.context().getString(id);
	}

	@Test
	public void hotelWhoseDetailsCannotBeFetchedLeavesTheListWithAnError() {
		FragmentActivity tabs = openHome();
		HotelListFragment list = searchMadridTomorrowAtNoon(tabs);
		// The list view is looked up once so the lambda below can reach its first row.
		ListView hotels = (ListView) list.getView().findViewById(R.id.HotelListFragment_hotelListView);
		// The connection is lost before the user taps a hotel.
		assertEquals(string(R.string.server_error), AppDriver.errorWithServerDown(
				() -> AppDriver.row(hotels, 0).findViewById(R.id.HotelListItem_hoursContainer).performClick()));
		assertTrue(AppDriver.shown(tabs) instanceof HotelListFragment);
	}

	@Test
	public void aSearchAnsweredWhileTheAppIsAwayIsShownOnReturn() {
		FragmentActivity tabs = openHome();
		pickDestination(tabs, "madr", "Madrid");
		pickDate(tabs, 1);
		pickTime(tabs, 12, 0);
		AppDriver.click(tabs, R.id.home_btn_search);
		// The user leaves before the answer; Android saves the screens' state; the user comes back.
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		// The activity is paused right after search, before the answer can arrive.
		system.callActivityOnPause(tabs);
		// The wait ends when the controller holds a list, meaning the answer came in while the app
		// was paused.
		AppDriver.waitFor("answer", () -> HotelDataController.getInstance(tabs).getHotelDataArrayList() != null);
		// State is saved before resuming, as Android does when leaving, and the list must still
		// appear afterwards.
		system.callActivityOnSaveInstanceState(tabs, new Bundle());
		system.callActivityOnResume(tabs);
		AppDriver.waitShown(tabs, HotelListFragment.class);
	}
}
