package com.velnovan.byhours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velnovan.byhours.gui.AroundMeFragment;
import com.velnovan.byhours.gui.HotelDetailsFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: around me, with the hotels nearby as map markers, the date/time panel and the details. */
@RunWith(RobolectricTestRunner.class)
public class AroundMeJobsTest {

	/** Opens the around-me tab and returns its map once the markers are on it. */
	static GoogleMap openAroundMe(FragmentActivity tabs) {
		AppDriver.click(tabs, R.id.btn_aroundme);
		AppDriver.waitFor("around me", () -> AppDriver.shown(tabs) instanceof AroundMeFragment);
		// The map is looked up only after the fragment is shown. It is held final so the wait
		// below can capture it.
		GoogleMap map = ((SupportMapFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.AroundMe_map)).getMap();
		// Markers come from a fetch after the tab opens, so an empty list means the fetch has not
		// landed yet.
		AppDriver.waitFor("markers", () -> !map.getMarkers().isEmpty());
		return map;
	}

	static List<String> titles(GoogleMap map) {
		// Sorted, so the assertions do not depend on the order the markers were added in. toList()
		// gives an unmodifiable list.
		return map.getMarkers().stream().map(Marker::getTitle).sorted().toList();
	}

	/** Taps the hotel's marker, then its info window, which opens the date/time panel. */
	static void tapHotel(GoogleMap map, String title) {
		// get() throws NoSuchElementException when no marker has that title.
		Marker marker = map.getMarkers().stream().filter(m -> m.getTitle().equals(title)).findFirst().get();
		map.clickMarker(marker);
		// The info window is checked before it is clicked, so the click reaches the hotel's own
		// window.
		assertEquals(title, ((TextView) map.getInfoWindow().findViewById(R.id.MapSnippet_hotelName)).getText().toString());
		map.clickInfoWindow(marker);
	}

	/** Opens the calendar dialog and taps the day so many days from today. */
	static void pickDate(FragmentActivity tabs, int daysAhead) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysAhead);
		AppDriver.pickDate(tabs, R.id.AroundMe_imb_calendar, day);
		// The calendar button shows only the two-digit day of the month, e.g. 5 gives "05", so the
		// month is not checked.
		assertEquals(String.format("%02d", day.get(Calendar.DATE)), MyBooksJobsTest.text(tabs, R.id.AroundMe_imb_calendar));
	}

	/** Opens the time dialog, turns its two drums as a finger would and taps OK. */
	static void pickTime(FragmentActivity tabs, String hour, String minute) throws Exception {
		AppDriver.click(tabs, R.id.AroundMe_imb_clock);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup picker = (ViewGroup) dialog.findViewById(R.id.TimePickerDialog_timePicker);
		// setValue never notifies the change listener. The private setValueInternal with true
		// does, as a scroll would, so renaming it breaks this lookup.
		Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		turn.setAccessible(true);
		// Child 0 is the hour drum and child 1 the minute drum.
		for (int i = 0; i < 2; i++) {
			NumberPicker drum = (NumberPicker) picker.getChildAt(i);
			// The index in the displayed values is passed as the value, which only matches when
			// the drum's minimum is 0. A text not shown gives -1.
			turn.invoke(drum, List.of(drum.getDisplayedValues()).indexOf(i == 0 ? hour : minute), true);
		}
		dialog.findViewById(R.id.btn_tim_ok).performClick();
		// The clock label drops the hour's leading zero: "00","00" gives "0:00".
		assertEquals(Integer.parseInt(hour) + ":" + minute, MyBooksJobsTest.text(tabs, R.id.AroundMe_imb_clock));
	}

	@Test
	public void aroundMeShowsTheHotelsNearbyAndOpensOneFromItsMarker() throws Exception {
		FragmentActivity tabs = AppDriver.openTabs();
		// The device is placed before the tab opens, so the first fetch is around Madrid.
		AppDriver.placeDevice(40.4150, -3.7040);
		GoogleMap map = openAroundMe(tabs);
		assertEquals(List.of("Gran Via Suites", "Hostal Lavapies", "Hotel Puerta del Sol"), titles(map));
		// The camera opens on the device's position at zoom 15.
		assertEquals(40.4150, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(15, map.getCameraPosition().zoom, 0);

		tapHotel(map, "Hostal Lavapies");
		assertTrue(tabs.findViewById(R.id.AroundMe_searchView).isShown());
		// The time dialog's OK without a turn keeps a time.
		pickDate(tabs, 1);
		AppDriver.click(tabs, R.id.AroundMe_imb_clock);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tim_ok).performClick();
		assertTrue(MyBooksJobsTest.text(tabs, R.id.AroundMe_imb_clock).matches("\\d{1,2}:\\d\\d"));
		pickTime(tabs, "12", "00");
		AppDriver.click(tabs, R.id.AroundMe_btn_search);
		AppDriver.waitFor("details", () -> AppDriver.shown(tabs) instanceof HotelDetailsFragment
				&& "Hostal Lavapies".equals(MyBooksJobsTest.text(tabs, R.id.HotelDeitalFragment_hotelName)));

		// Back on the map, its hotels are there again.
		tabs.onBackPressed();
		AppDriver.waitFor("around me again", () -> AppDriver.shown(tabs) instanceof AroundMeFragment);
		// The map is looked up again instead of reusing map, so the check covers the map the
		// restored fragment holds.
		GoogleMap again = ((SupportMapFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.AroundMe_map)).getMap();
		AppDriver.waitFor("markers again", () -> !again.getMarkers().isEmpty());
		assertEquals(List.of("Gran Via Suites", "Hostal Lavapies", "Hotel Puerta del Sol"), titles(again));
	}

	@Test
	public void movingTheMapFetchesTheHotelsThereAndAPastTimeIsRefused() throws Exception {
		FragmentActivity tabs = AppDriver.openTabs();
		AppDriver.placeDevice(40.4150, -3.7040);
		GoogleMap map = openAroundMe(tabs);

		// A finger drags the map to Barcelona and lifts. At zoom 15 the map shows about a kilometre
		// around its centre: Barceloneta Beach Hotel, 1.6 km away, stays off.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(41.3809, 2.1734)));
		// Moving the camera alone fetches nothing. The new area is fetched after the lift on the
		// wrapper, so only ACTION_UP is sent.
		long now = SystemClock.uptimeMillis();
		tabs.findViewById(R.id.AroundMe_mapWrapper).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		AppDriver.waitFor("Barcelona markers", () -> titles(map).contains("Hotel Rambla Mar"));
		// Exactly one hotel: the one 1.6 km away is outside the fetched area.
		assertEquals(List.of("Hotel Rambla Mar"), titles(map));

		tapHotel(map, "Hotel Rambla Mar");
		// With no date picked, 00:00 is already past, so the search is refused with a toast.
		pickTime(tabs, "00", "00");
		AppDriver.click(tabs, R.id.AroundMe_btn_search);
		assertEquals(tabs.getString(R.string.msg_time_from_past), ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.shown(tabs) instanceof AroundMeFragment);
	}

	@Test
	public void withNoHotelsAroundTheUserMovingTheMapFetchesTheHotelsThere() {
		// No hotel is near New York: the first fetch brings none.
		FragmentActivity tabs = AppDriver.openTabs();
		AppDriver.placeDevice(40.7128, -74.0060);
		AppDriver.click(tabs, R.id.btn_aroundme);
		AppDriver.waitFor("around me", () -> AppDriver.shown(tabs) instanceof AroundMeFragment);
		// Right after the tab opens, the latest dialog is the loading one. Its closing marks the
		// end of the first fetch.
		Dialog loading = ShadowDialog.getLatestDialog();
		AppDriver.waitFor("first fetch", () -> !loading.isShowing());
		GoogleMap map = ((SupportMapFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.AroundMe_map)).getMap();
		// Checked only after loading ends, since an empty list before the fetch would pass anyway.
		assertTrue(map.getMarkers().isEmpty());

		// A finger drags the map to Madrid and lifts.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.4150, -3.7040)));
		long now = SystemClock.uptimeMillis();
		tabs.findViewById(R.id.AroundMe_mapWrapper).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		AppDriver.waitFor("Madrid markers", () -> titles(map).contains("Hotel Puerta del Sol"));
	}
}
