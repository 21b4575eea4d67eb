/*
 * Tests the my-bookings screens: the current and past lists built from the "myBooks" preference,
 * deletion by long press, and the details screen with its map and the cancel sent to the server.
 * Bookings are either made through the real screens by book, which chains BookingJobsTest's static
 * helpers, or written straight into the preference as Gson JSON of a MyBook. After each step a
 * test compares three views of the same data: the references GuiUtil reads from the preference,
 * the rows the list adapter builds, and the status the server reports. The static helpers here are
 * also called from the other job tests, so book always ends back on the home tab.
 */
package com.velnovan.byhours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovan.byhours.gui.CustomerInfoFragment;
import com.velnovan.byhours.gui.ExtrasFragment;
import com.velnovan.byhours.gui.GarantiaFragment;
import com.velnovan.byhours.gui.HomeFragment;
import com.velnovan.byhours.gui.MyBooksDetailsFragment;
import com.velnovan.byhours.gui.MyBooksListFragment;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.model.MyBook;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12 and 13: my bookings, current and past, deleted by long press; their details with the map, and cancel. */
@RunWith(RobolectricTestRunner.class)
public class MyBooksJobsTest {

	/**
	 * The first day from tomorrow in a month whose short name the home screen writes otherwise in
	 * English than in Spanish (JAN, APR, AUG, DEC), as the booking stores it.
	 */
	static Calendar dayInAnEnglishNamedMonth() {
		// Starts from today and adds a day before the first check, so today never qualifies; at
		// most about three months pass before a listed month comes, e.g. from early February it
		// stops on the first of April.
		Calendar day = Calendar.getInstance();
		do {
			day.add(Calendar.DATE, 1);
		} while (!List.of(Calendar.JANUARY, Calendar.APRIL, Calendar.AUGUST, Calendar.DECEMBER).contains(day.get(Calendar.MONTH)));
		return day;
	}

	/**
	 * Books the hotel's first room for 3 hours at 10:00 on that day through the screens (search with
	 * the given pack taps, details, extras, customer info, card guarantee); the confirmation stores
	 * it into "myBooks".
	 */
	static String book(FragmentActivity tabs, String hotel, Calendar day, String email, int... packTaps) {
		// search must start from the home tab, which the last step of a previous book call returns
		// to.
		BookingJobsTest.search(tabs, hotel, day, packTaps);
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		// A hotel with extras shows the extras screen first; reserving there with none picked
		// moves on to customer info.
		AppDriver.waitFor("extras or customer info", () -> AppDriver.shown(tabs) instanceof ExtrasFragment
				|| AppDriver.shown(tabs) instanceof CustomerInfoFragment);
		if (AppDriver.shown(tabs) instanceof ExtrasFragment) {
			AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		}
		BookingJobsTest.fillCustomer(tabs, email);
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		AppDriver.waitShown(tabs, GarantiaFragment.class);
		BookingJobsTest.fillCard(tabs, "4111111111111111");
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		String reference = BookingJobsTest.confirmed(tabs);
		// Exit leads back home, so the next book call or drawer tap starts from there.
		AppDriver.click(tabs, R.id.ConfirmationFragment_btnExit);
		AppDriver.waitShown(tabs, HomeFragment.class);
		return reference;
	}

	static String text(FragmentActivity tabs, int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	/** The references stored in "myBooks". */
	static List<String> stored(FragmentActivity tabs) {
		List<String> references = new ArrayList<String>();
		// Reads the stored list twice; a null result, when nothing is stored, becomes an empty
		// list, and the order of the stored list is kept.
		for (MyBook book : GuiUtil.getMyBooksList(tabs) == null ? new ArrayList<MyBook>() : GuiUtil.getMyBooksList(tabs)) {
			references.add(book.getReference());
		}
		return references;
	}

	/** The status the stand-in keeps for the booking (GET standin/bookings). */
	static String serverStatus(String reference) throws Exception {
		// Fetches the whole bookings list and returns the first booking's status whose reference
		// matches, or null when none does.
		URL url = new URL("http://api.hourly-stays.example/standin/bookings");
		try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("bookings")) {
				if (e.getAsJsonObject().getAsJsonObject("Book").get("reference").getAsString().equals(reference)) {
					return e.getAsJsonObject().getAsJsonObject("Book").get("status").getAsString();
				}
			}
		}
		return null;
	}

	/** Taps a drawer entry (0 my bookings, 1 my data, 2 currency, 3 walkthrough, 4 FAQ, 5 help). */
	static void drawer(FragmentActivity tabs, int position) {
		ListView drawer = (ListView) tabs.findViewById(R.id.left_drawer);
		// Builds the row view from the adapter and passes the position as the id too.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		AppDriver.waitFor("drawer entry " + position, () -> true);
	}

	static ListView openMyBookings(FragmentActivity tabs) {
		drawer(tabs, 0);
		AppDriver.waitFor("my bookings", () -> AppDriver.shown(tabs) instanceof MyBooksListFragment);
		return (ListView) tabs.findViewById(R.id.listview);
	}

	/** The hotel names the list shows, row by row. */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built with getView from the adapter, so rows that are not laid out on
			// screen count as well.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.MyBooksListItem_hotelName)).getText().toString());
		}
		return names;
	}

	static void longPress(ListView list, int row) {
		// Calls the long-click listener directly with a freshly built row view, bypassing touch
		// handling.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		AppDriver.waitFor("long press", () -> true);
	}

	@Test
	public void myBookingsShowCurrentAndPastAndALongPressDeletesThatBooking() throws Exception {
		FragmentActivity tabs = AppDriver.openTabs();
		// A past booking, as ConfirmationFragment.saveBook stores one.
		PreferenceManager.getDefaultSharedPreferences(tabs).edit().putString("myBooks", "[" + new Gson().toJson(new MyBook(
				"Thames Side Hotel", "Thames Street 2", "2020-01-10", "10:00", "45", "GBP", "3", "", "BH-OLD", "River view room",
				1, 51.5055f, -0.0754f, null, "old@example.com", "")) + "]").commit();
		// This booking's reference is the only one left stored by the end of the test.
		String first = book(tabs, "Hostal Lavapies", dayInAnEnglishNamedMonth(), "ana@example.com");
		// Back home after a booking, no pack is on until the user taps one.
		book(tabs, "Hotel Puerta del Sol", dayInAnEnglishNamedMonth(), "ana@example.com", R.id.home_imv_three);

		// Three bookings are now stored: the past one written above, then the two just made.
		ListView list = openMyBookings(tabs);
		// The current tab lists only the two future bookings; the past one waits in the other tab.
		assertEquals(List.of("Hostal Lavapies", "Hotel Puerta del Sol"), rows(list));
		// The current tab is a filtered copy: its second row is the third booking stored.
		longPress(list, 1);
		Dialog info = ShadowDialog.getLatestDialog();
		// Deleting a current booking shows the book_delete_info dialog, whose OK removes it.
		assertEquals(tabs.getString(R.string.book_delete_info), ((TextView) info.findViewById(R.id.text)).getText().toString());
		info.findViewById(R.id.btnOk).performClick();
		// The second current row, Hotel Puerta del Sol, is gone from storage while the older
		// entries keep their order.
		assertEquals(List.of("BH-OLD", first), stored(tabs));
		assertEquals(List.of("Hostal Lavapies"), rows(list));

		AppDriver.click(tabs, R.id.btn_past);
		assertEquals(List.of("Thames Side Hotel"), rows(list));
		longPress(list, 0);
		// The past tab's long press shows a list dialog whose first item, "Eliminar", deletes the
		// booking.
		AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Eliminar", delete.getListView().getAdapter().getItem(0));
		delete.getListView().performItemClick(null, 0, 0);
		assertEquals(List.of(first), stored(tabs));
	}

	/** Opens the details of the only booking from my bookings, then cancels it; returns the result dialog. */
	static Dialog openAndCancel(FragmentActivity tabs) {
		ListView list = openMyBookings(tabs);
		// Row 0 is opened, so the caller must have only one booking to be sure which one it is.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppDriver.waitFor("details", () -> AppDriver.shown(tabs) instanceof MyBooksDetailsFragment);
		AppDriver.click(tabs, R.id.MyBookDetailsFragment_btnMap);
		// The map container appears only after the map button is tapped.
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.MyBookDetailsFragment_map_container).getVisibility());
		AppDriver.click(tabs, R.id.MyBookDetailsFragment_btnCancelBook);
		assertTrue(tabs.findViewById(R.id.MyBookDetailsFragment_cancel_container).isShown());
		AppDriver.click(tabs, R.id.MyBookDetailsFragment_btnConfirmCancelBook);
		// The cancel goes to the server; the wait ends once the latest dialog has the result text.
		AppDriver.waitFor("cancel result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.BookingCancelDialog_text) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void bookingDetailsShowTheMapAndCancellingRemovesTheBooking() throws Exception {
		FragmentActivity tabs = AppDriver.openTabs();
		String reference = book(tabs, "Hostal Lavapies", dayInAnEnglishNamedMonth(), "ana@example.com");
		Dialog result = openAndCancel(tabs);
		assertEquals("Hostal Lavapies", text(tabs, R.id.MyBookDetailsFragment_hotelName));
		assertEquals(reference, text(tabs, R.id.MyBookDetailsFragment_localizer));
		assertEquals("10:00", text(tabs, R.id.MyBookDetailsFragment_txt_entry_time));
		GoogleMap map = ((SupportMapFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.MyBookDetailsFragment_map)).getMap();
		// Camera centred within 0.0001 degrees of Hostal Lavapies's coordinates.
		assertEquals(40.4087, map.getCameraPosition().target.latitude, 0.0001);
		assertEquals(-3.7009, map.getCameraPosition().target.longitude, 0.0001);

		assertEquals(tabs.getString(R.string.OK_DELETE_BOOK), ((TextView) result.findViewById(R.id.BookingCancelDialog_text)).getText().toString());
		// A successful cancel marks the booking cancelled on the server and removes it from the
		// device.
		assertEquals("cancelled", serverStatus(reference));
		assertTrue(stored(tabs).isEmpty());
		// The result dialog's OK returns to the bookings list.
		result.findViewById(R.id.BookingCancelDialog_btnOk).performClick();
		AppDriver.waitFor("my bookings again", () -> AppDriver.shown(tabs) instanceof MyBooksListFragment);
	}

	@Test
	public void aCancelWithAnotherEmailIsRefusedAndTheBookingKept() throws Exception {
		FragmentActivity tabs = AppDriver.openTabs();
		String reference = book(tabs, "Hostal Lavapies", dayInAnEnglishNamedMonth(), "ana@example.com");
		// Kept on this device under another email than the booking's.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(tabs);
		// Rewrites the stored email so the cancel sends one that differs from the booking's.
		preferences.edit().putString("myBooks", preferences.getString("myBooks", "").replace("ana@example.com", "other@example.com")).commit();
		Dialog result = openAndCancel(tabs);
		// The server refuses, so KO_DELETE_BOOK_2 is shown, the booking stays confirmed and the
		// device keeps it.
		assertEquals(tabs.getString(R.string.KO_DELETE_BOOK_2), ((TextView) result.findViewById(R.id.BookingCancelDialog_text)).getText().toString());
		assertEquals("confirmed", serverStatus(reference));
		assertEquals(List.of(reference), stored(tabs));
	}

	@Test
	public void deletingTheOnlyPastBookingGoesBackHomeOnce() {
		FragmentActivity tabs = AppDriver.openTabs();
		// The only stored booking is in the past, so the past tab holds a single row.
		PreferenceManager.getDefaultSharedPreferences(tabs).edit().putString("myBooks", "[" + new Gson().toJson(new MyBook(
				"Thames Side Hotel", "Thames Street 2", "2020-01-10", "10:00", "45", "GBP", "3", "", "BH-OLD", "River view room",
				1, 51.5055f, -0.0754f, null, "old@example.com", "")) + "]").commit();
		ListView list = openMyBookings(tabs);
		AppDriver.click(tabs, R.id.btn_past);
		longPress(list, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Deleting the last past booking returns to home; isFinishing staying false shows the
		// activity itself did not go back and close.
		AppDriver.waitFor("home", () -> AppDriver.shown(tabs) instanceof HomeFragment);
		assertFalse(tabs.isFinishing());
		assertTrue(stored(tabs).isEmpty());
	}
}
