/*
 * Drives the booking flow through the app's screens under Robolectric: a search from the home tab
 * opens a hotel's details, and reserving moves on through extras, customer info and the card
 * guarantee to the confirmation. Each test checks what the screens show and then what the server's
 * bookings list has kept, read over HTTP and parsed with Gson. The tabs field is opened lazily by
 * the one-destination search helper, so most tests need no other setup. The static helpers
 * (search, fillCustomer, fillCard, confirmed) take the activity as an argument so MyBooksJobsTest
 * can chain them, while the private overloads of fillCustomer, fillCard, confirmed and type only
 * pass tabs along.
 */
package com.velnovan.byhours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.emma.android.eMMa;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velnovan.byhours.gui.ConfirmationFragment;
import com.velnovan.byhours.gui.CustomerInfoFragment;
import com.velnovan.byhours.gui.ExtrasFragment;
import com.velnovan.byhours.gui.GarantiaFragment;
import com.velnovan.byhours.gui.HomeFragment;
import com.velnovan.byhours.gui.HotelDescriptionFragment;
import com.velnovan.byhours.gui.HotelDetailsFragment;
import com.velnovan.byhours.gui.HotelMapFragment;
import com.velnovan.byhours.gui.MyDataFragment;
import com.velnovan.byhours.gui.RoomTypeListFragment;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-8, 10 and 11: hotel details, extras, customer info, card booking, promo codes, confirmation. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	/**
	 * Activity every helper works on; null until search(String, ...) or a test sets it, and JUnit
	 * makes a fresh test instance per test method, so no activity carries over between tests.
	 */
	private FragmentActivity tabs;

	@Test
	public void hotelDetailsShowImagesPacksRoomTypesMapAndDescription() {
		search("Hotel Puerta del Sol", R.id.home_imv_twelve);
		assertEquals("Hotel Puerta del Sol", text(R.id.HotelDeitalFragment_hotelName));
		assertEquals("****", text(R.id.HotelDeitalFragment_stars));
		// Images: one page per photo, the first loaded from the image server.
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.HotelDeitalFragment_pager);
		// One pager page per photo in the hotel's data: three here.
		assertEquals(3, pager.getAdapter().getCount());
		// Waits until the first page exists and has a drawable; that drawable must not come from
		// the fotocarga resource, so a real image from the server replaced the loading picture.
		AppDriver.waitFor("first photo", () -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		assertTrue(shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId() != R.drawable.fotocarga);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.HotelDeitalFragment_container3hours).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.HotelDeitalFragment_container6hours).getVisibility());
		String price12 = text(R.id.HotelDeitalFragment_price12hours);
		// Tapping the 12-hour pack moves its price into the footer, which shows it with a trailing
		// slash, hence price12 + "/"; the footer's time stays at the 10:00 that search picked.
		AppDriver.click(tabs, R.id.HotelDeitalFragment_container12hours);
		assertEquals(price12 + "/", text(R.id.ReservationFooter_txt_price));
		assertEquals("12h", text(R.id.ReservationFooter_txt_hours));
		assertEquals("10:00", text(R.id.ReservationFooter_txt_time));

		// Room types: the list offers both rooms; picking the suite shows its prices.
		assertEquals("Double room >", text(R.id.HotelDeitalFragment_roomTypeName));
		AppDriver.click(tabs, R.id.HotelDeitalFragment_roomTypeName);
		AppDriver.waitFor("room types", () -> AppDriver.shown(tabs) instanceof RoomTypeListFragment);
		ListView rooms = (ListView) tabs.findViewById(R.id.RoomTypeListFragment_list);
		assertEquals(2, rooms.getAdapter().getCount());
		// A null view with position 1 selects the list's second row, the junior suite.
		rooms.performItemClick(null, 1, 1);
		AppDriver.waitFor("details again", () -> AppDriver.shown(tabs) instanceof HotelDetailsFragment);
		assertEquals("Junior suite >", text(R.id.HotelDeitalFragment_roomTypeName));
		// A changed 12-hour price shows the details were refilled for the suite and not left at
		// the double room's values.
		assertFalse(price12.equals(text(R.id.HotelDeitalFragment_price12hours)));

		// Map: centred on the hotel with its name.
		AppDriver.click(tabs, R.id.HotelDeitalFragment_btnMap);
		AppDriver.waitFor("map", () -> AppDriver.shown(tabs) instanceof HotelMapFragment);
		assertEquals("Hotel Puerta del Sol", text(R.id.HotelMapFragment_hotelName));
		// The map fragment is found through the shown fragment's own manager; its camera must
		// point within 0.001 degrees of the hotel's coordinates.
		com.google.android.gms.maps.SupportMapFragment map = (com.google.android.gms.maps.SupportMapFragment)
				AppDriver.shown(tabs).getFragmentManager().findFragmentById(R.id.HotelMapFragment_map);
		assertEquals(40.4169, map.getMap().getCameraPosition().target.latitude, 0.001);
		assertEquals(-3.7035, map.getMap().getCameraPosition().target.longitude, 0.001);
		// Back must return to the details before the description can be opened from them.
		tabs.onBackPressed();
		AppDriver.waitFor("details after map", () -> AppDriver.shown(tabs) instanceof HotelDetailsFragment);

		// Description: full text and one icon per service.
		AppDriver.click(tabs, R.id.HotelDeitalFragment_descriptionContainer);
		AppDriver.waitFor("description", () -> AppDriver.shown(tabs) instanceof HotelDescriptionFragment);
		assertTrue(text(R.id.HotelDescFragment_descriptionTextView).startsWith("A classic four-star hotel"));
		ViewGroup first = (ViewGroup) tabs.findViewById(R.id.HotelDescFragment_servicesFirstContainer);
		ViewGroup second = (ViewGroup) tabs.findViewById(R.id.HotelDescFragment_servicesSecondContainer);
		// Service icons are split over two containers, so only their sum, four, is checked.
		assertEquals(4, first.getChildCount() + second.getChildCount());
	}

	/**
	 * search taps the 3-hour button (on at first), which turns it off, then the 12-hour one, so
	 * the details open on the 12-hour pack and its restricted start hours.
	 */
	@Test
	public void timeChangeKeepsToTheRoomsRestrictedHours() {
		// The double room's 12-hour pack starts only from 08:00 to 20:00.
		search("Hotel Puerta del Sol", R.id.home_imv_three, R.id.home_imv_twelve);
		assertEquals("Double room >", text(R.id.HotelDeitalFragment_roomTypeName));
		AppDriver.click(tabs, R.id.HotelDeitalFragment_btnTime);
		Dialog picker = ShadowDialog.getLatestDialog();
		Button ok = (Button) picker.findViewById(R.id.btn_tim_ok);
		// Hour 22 lies outside 08:00–20:00, so OK is disabled; scrolling to 12 brings it back
		// inside and re-enables it.
		scrollHourTo(picker, 22);
		assertFalse(ok.isEnabled());
		scrollHourTo(picker, 12);
		assertTrue(ok.isEnabled());
		ok.performClick();
		// The footer only changes after the details are fetched again for the new time, hence the
		// wait before checking both the footer and the time button.
		AppDriver.waitFor("details at 12:00", () -> "12:00".equals(text(R.id.ReservationFooter_txt_time)));
		assertEquals("12:00", text(R.id.HotelDeitalFragment_btnTime));
	}

	@Test
	public void bookingWithExtrasSavedDataAndCardIsConfirmedAndKept() throws Exception {
		tabs = AppDriver.openTabs();
		// My data, saved from the drawer, is what the customer screen loads later.
		((ListView) tabs.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		// Drawer row 1 is the my-data screen; what is saved there is what the load button fills in
		// later.
		waitShown(MyDataFragment.class);
		type(R.id.etxt_name, "Ana");
		type(R.id.etxt_surname, "Lopez");
		type(R.id.etxt_mail, "ana.lopez@example.com");
		type(R.id.etxt_cp, "28014");
		AppDriver.click(tabs, R.id.btn_savedata);
		// Back returns to the home tab, where search expects to start.
		tabs.onBackPressed();
		waitShown(HomeFragment.class);

		search("Hotel Puerta del Sol");
		// Room price read before any extras, so later totals can be checked as room plus one
		// breakfast.
		float room = price(text(R.id.ReservationFooter_txt_price));
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);

		// Extras: breakfast added to the price; one more and one less leaves one breakfast.
		waitShown(ExtrasFragment.class);
		GridView extras = (GridView) tabs.findViewById(R.id.ExtrasFragment_gridview);
		assertEquals(3, extras.getAdapter().getCount());
		View breakfast = AppDriver.row(extras, 0);
		float breakfastPrice = price(((TextView) breakfast.findViewById(R.id.ExtrasGridItem_price_txt)).getText().toString());
		// The image tap adds one breakfast, plus makes two and minus brings it back to one; the
		// total below therefore expects exactly one breakfast price.
		breakfast.findViewById(R.id.ExtrasGridItem_image).performClick();
		breakfast.findViewById(R.id.ExtrasGridItem_btn_plus).performClick();
		breakfast.findViewById(R.id.ExtrasGridItem_btn_minus).performClick();
		// A 0.01 tolerance absorbs float rounding of the parsed prices.
		assertEquals(room + breakfastPrice, price(text(R.id.ReservationFooter_txt_price)), 0.01);
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);

		// Customer info: the saved data loaded.
		waitShown(CustomerInfoFragment.class);
		AppDriver.click(tabs, R.id.datos_btn_load);
		assertEquals("Ana", text(R.id.datos_etxt_name));
		assertEquals("ana.lopez@example.com", text(R.id.datos_etxt_mail));
		// The terms box must be ticked before reserving leaves this screen.
		AppDriver.click(tabs, R.id.datos_imb_checkterms);
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);

		// Guarantee by card, then the confirmation.
		waitShown(GarantiaFragment.class);
		// This number passes the card checksum; the refusal test changes its last digit to fail
		// it.
		fillCard("4111111111111111");
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		String reference = confirmed();
		assertEquals("Hotel Puerta del Sol", text(R.id.ConfirmationFragment_hotelName));
		assertEquals("Ana", text(R.id.ConfirmationFragment_customerName));
		assertEquals("Double room", text(R.id.ConfirmationFragment_roomtypeName).trim());
		assertEquals(room + breakfastPrice, price(text(R.id.ConfirmationFragment_totalPrice)), 0.01);

		JsonObject book = keptBooking(reference).getAsJsonObject("Book");
		// Joins four kept fields into one string so a single assertion covers status, email, the
		// card's last four digits and the booked hour.
		assertEquals("confirmed ana.lopez@example.com 1111 10:00", book.get("status").getAsString() + " " + book.get("email").getAsString()
				+ " " + book.get("card_last_digits").getAsString() + " " + book.get("hour").getAsString());
		// The kept booking lists its extras under ExtraBook; the first one's extra_id must be 4
		// for breakfast.
		assertEquals(4, keptBooking(reference).getAsJsonArray("ExtraBook").get(0).getAsJsonObject().get("extra_id").getAsInt());
		// The reference is searched with its quotes, so it must be a whole JSON string in the
		// stored list and not part of a longer value.
		String myBooks = PreferenceManager.getDefaultSharedPreferences(tabs).getString("myBooks", "");
		assertTrue(myBooks, myBooks.contains("\"" + reference + "\""));
	}

	@Test
	public void promoCodeLowersTheBookedPrice() throws Exception {
		search("Hostal Lavapies");
		float room = price(text(R.id.ReservationFooter_txt_price));
		// Without extras, reserving goes straight to the customer screen.
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		// fillCustomer itself waits for the customer screen and ticks the terms.
		fillCustomer("promo@example.com");
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		waitShown(GarantiaFragment.class);

		Dialog promo = promoDialog("HORAS10");
		// The dialog closes only once the code is accepted; with an unknown code it stays open, as
		// the next test shows.
		AppDriver.waitFor("code checked", () -> !promo.isShowing());
		assertEquals(string(R.string.valid_code), ShadowToast.getTextOfLatestToast());
		// HORAS10 takes 10% off: a room at 40.00 would show 36.00 in the footer.
		assertEquals(room * 0.9, price(text(R.id.ReservationFooter_txt_price)), 0.01);

		fillCard("4111111111111111");
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		JsonObject book = keptBooking(confirmed()).getAsJsonObject("Book");
		// The kept booking records the code under code1 and the discounted price, not the room
		// price.
		assertEquals("HORAS10", book.get("code1").getAsString());
		assertEquals(room * 0.9, book.get("price").getAsDouble(), 0.01);
		assertEquals(room * 0.9, price(text(R.id.ConfirmationFragment_totalPrice)), 0.01);
	}

	@Test
	public void missingFieldsUnknownCodesAndRefusedCardsStopTheBooking() throws Exception {
		search("Hostal Lavapies");
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		waitShown(CustomerInfoFragment.class);
		// Reserving with every field empty must stop on the incomplete_data toast.
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		assertEquals(string(R.string.incomplete_data), ShadowToast.getTextOfLatestToast());
		fillCustomer("refused@example.com");
		// fillCustomer has already ticked the terms, so this tap unticks them and reserving gives
		// accept_terms; the next tap ticks them again.
		AppDriver.click(tabs, R.id.datos_imb_checkterms);
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		assertEquals(string(R.string.accept_terms), ShadowToast.getTextOfLatestToast());
		AppDriver.click(tabs, R.id.datos_imb_checkterms);
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		waitShown(GarantiaFragment.class);

		// The card fields are still empty here, so reserving is refused with empty_fields.
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		assertEquals(string(R.string.empty_fields), ShadowToast.getTextOfLatestToast());

		// An unknown code: the dialog stays with its error mark and the price stays.
		String price = text(R.id.ReservationFooter_txt_price);
		Dialog promo = promoDialog("NOSUCHCODE");
		AppDriver.waitFor("code refused", () -> promo.findViewById(R.id.CodPromoDialog_img_error1).getVisibility() == View.VISIBLE);
		assertTrue(promo.isShowing());
		assertEquals(price, text(R.id.ReservationFooter_txt_price));
		promo.findViewById(R.id.CodPromoDialog_btnCancel).performClick();

		// A card failing the checksum: the server's reason is shown and nothing is kept.
		fillCard("4111111111111112");
		AppDriver.click(tabs, R.id.ReservationFooter_btnReserve);
		// The latest dialog can still be a progress dialog without ErrorDialog_text, so the wait
		// needs a showing dialog that has it.
		AppDriver.waitFor("refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ErrorDialog_text) != null);
		assertEquals("The credit card number is not valid",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ErrorDialog_text)).getText().toString());
		assertTrue(AppDriver.shown(tabs) instanceof GarantiaFragment);
		// The refused booking must not be kept under any reference, so every kept booking's email
		// is compared.
		for (JsonElement kept : keptBookings()) {
			assertFalse("refused@example.com".equals(kept.getAsJsonObject().getAsJsonObject("Book").get("email").getAsString()));
		}
	}

	/** From the home tab: the destination typed, tomorrow picked, one hotel opens its details. */
	private void search(String destination, int... packTaps) {
		// Lazily opens the tabs on the first search; later calls in the same test reuse them.
		if (tabs == null) {
			tabs = AppDriver.openTabs();
		}
		// Tomorrow keeps the 10:00 booking time in the future whatever the current hour is.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		search(tabs, destination, tomorrow, packTaps);
	}

	/**
	 * From the home tab: the destination typed, the day picked on the calendar, 10:00 on the time
	 * picker, the given pack buttons tapped (3 hours is on at first); one hotel opens its details.
	 */
	static void search(FragmentActivity tabs, String destination, Calendar day, int... packTaps) {
		// The search button is enabled only once the destinations have loaded.
		AppDriver.waitFor("destinations", () -> tabs.findViewById(R.id.home_btn_search).isEnabled());
		type(tabs, R.id.home_etxt_search, destination);
		AppDriver.pickDate(tabs, R.id.home_imb_calendar, day);

		AppDriver.click(tabs, R.id.home_imb_clock);
		// The clock button starts a separate time picker activity for a result; Robolectric does
		// not run it, so the test starts it, sets 10:00, taps OK and hands its result code and
		// intent back with receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(tabs).getNextStartedActivityForResult();
		Activity picker = AppDriver.start(request.intent);
		((TimePicker) picker.findViewById(R.id.TimePickerActivity_timePicker)).setHour(10);
		((TimePicker) picker.findViewById(R.id.TimePickerActivity_timePicker)).setMinute(0);
		AppDriver.click(picker, R.id.TimePickerActivity_btnOk);
		shadowOf(tabs).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// Each given pack id is tapped once in order; a tap toggles that pack, and the 3-hour one
		// starts on.
		for (int pack : packTaps) {
			AppDriver.click(tabs, pack);
		}
		AppDriver.click(tabs, R.id.home_btn_search);
		AppDriver.waitShown(tabs, HotelDetailsFragment.class);
	}

	/** Turns the time dialog's hour drum as a finger would, so its change listener hears it. */
	private static void scrollHourTo(Dialog dialog, int hour) {
		// The dialog's time picker holds the hour drum as its first child.
		ViewGroup drum = (ViewGroup) dialog.findViewById(R.id.TimePickerDialog_timePicker);
		NumberPicker hours = (NumberPicker) drum.getChildAt(0);
		String[] values = hours.getDisplayedValues();
		for (int i = 0; i < values.length; i++) {
			// Displayed values may carry spaces, so each is trimmed before parsing; when no value
			// matches the hour, nothing changes.
			if (Integer.parseInt(values[i].trim()) == hour) {
				int old = hours.getValue();
				// setValue gets the index, which works as the value only when the drum's values
				// start at 0.
				hours.setValue(i);
				// NumberPicker.setValue does not call the change listener, so it is called by hand
				// with the old and new values, as a finger scroll would.
				shadowOf(hours).getOnValueChangeListener().onValueChange(hours, old, i);
			}
		}
	}

	private void fillCustomer(String email) {
		fillCustomer(tabs, email);
	}

	static void fillCustomer(FragmentActivity tabs, String email) {
		AppDriver.waitShown(tabs, CustomerInfoFragment.class);
		type(tabs, R.id.datos_etxt_name, "Luis");
		type(tabs, R.id.datos_etxt_surname, "Garcia");
		type(tabs, R.id.datos_etxt_mail, email);
		type(tabs, R.id.datos_etxt_cp, "28012");
		AppDriver.click(tabs, R.id.datos_imb_checkterms);
	}

	private void fillCard(String number) {
		fillCard(tabs, number);
	}

	static void fillCard(FragmentActivity tabs, String number) {
		type(tabs, R.id.garantia_etxt_card_name, "Luis Garcia");
		type(tabs, R.id.garantia_etxt_card_number, number);
		type(tabs, R.id.garantia_etxt_exp_month, "12");
		// Two-digit expiry year two years ahead: a year ending in 25 gives 27, keeping the card
		// unexpired.
		type(tabs, R.id.garantia_etxt_exp_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 2));
		type(tabs, R.id.garantia_etxt_card_cvc, "123");
	}

	/** Opens the promo code dialog of the guarantee screen and sends one code. */
	private Dialog promoDialog(String code) {
		AppDriver.click(tabs, R.id.garantia_btnCodPromo);
		// The latest dialog is the promo dialog just opened by the button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.CodPromoDialog_cod_promo_1)).setText(code);
		dialog.findViewById(R.id.CodPromoDialog_btnOk).performClick();
		// Returned still possibly open, so callers can wait for it to close or to show its error
		// mark.
		return dialog;
	}

	/** Waits for the confirmation screen's reference and returns it. */
	private String confirmed() {
		return confirmed(tabs);
	}

	static String confirmed(FragmentActivity tabs) {
		AppDriver.waitShown(tabs, ConfirmationFragment.class);
		// The screen asks the server for the active booking by its reference; no error follows.
		Dialog progress = ShadowDialog.getLatestDialog();
		// The confirmation shows a progress dialog while it asks for the booking by its reference;
		// once that is gone, assertSame proves no newer dialog, such as an error, came after it.
		AppDriver.waitFor("active booking", () -> !progress.isShowing());
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, AppDriver.shown(tabs).getView().getVisibility());
		String reference = MyBooksJobsTest.text(tabs, R.id.ConfirmationFragment_localizador_txt);
		// References issued by the server start with BH.
		assertTrue(reference.startsWith("BH"));
		return reference;
	}

	/** The bookings the stand-in server keeps. */
	private static JsonArray keptBookings() throws Exception {
		// Reads the whole bookings array in UTF-8; try-with-resources closes the stream even when
		// parsing fails.
		try (InputStreamReader in = new InputStreamReader(new URL("http://api.hourly-stays.example/standin/bookings").openStream(),
				StandardCharsets.UTF_8)) {
			return com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("bookings");
		}
	}

	private static JsonObject keptBooking(String reference) throws Exception {
		// Linear scan by reference; when none matches, the AssertionError fails the test and names
		// the missing reference.
		for (JsonElement kept : keptBookings()) {
			if (reference.equals(kept.getAsJsonObject().getAsJsonObject("Book").get("reference").getAsString())) {
				return kept.getAsJsonObject();
			}
		}
		throw new AssertionError("the server kept no booking " + reference);
	}

	private void waitShown(Class<? extends Fragment> type) {
		AppDriver.waitShown(tabs, type);
	}

	private void type(int id, String text) {
		type(tabs, id, text);
	}

	private static void type(FragmentActivity tabs, int id, String text) {
		((EditText) tabs.findViewById(id)).setText(text);
	}

	/** "42.12$/" or "42,12 €" as a number. */
	private static float price(String text) {
		// Commas become dots, then everything but digits and dots is removed: "42,12 €" gives
		// "42.12 €", then "42.12"; "42.12$/" gives "42.12".
		return Float.parseFloat(text.replace(",", ".").replaceAll("[^0-9.]", ""));
	}

	private static String string(int id) {
		return AppDriver.context().getString(id);
	}

	private String text(int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	@Test
	public void aBookingDaysAheadReportsItsBookingWindowInDays() {
		// At 13:xx, a booking at 10:00 three days ahead is 2 days and some hours away.
		FlurryAgent.calls.clear();
		bookAtOnePm(3, "window@example.com");
		Object window = null;
		// Iterates over a copy of the recorded calls; for each call, index 1 holds the event name
		// and index 2 its parameter map, and the last "Reserva Completada" wins.
		for (List<Object> call : new ArrayList<List<Object>>(FlurryAgent.calls)) {
			if (call.get(1).equals("Reserva Completada")) {
				window = ((Map<?, ?>) call.get(2)).get("Booking window");
			}
		}
		// From 13:xx to 10:00 three days ahead is 2 days and 20-odd hours, reported as whole days
		// only: "2d".
		assertEquals("2d", window);
	}

	@Test
	public void theTimeDialogKeepsAnUnchangedTimeAndFetchesAgainForTheFirstTime() {
		search("Hotel Puerta del Sol");
		AppDriver.click(tabs, R.id.HotelDeitalFragment_btnTime);
		// OK with no scroll must keep the time already chosen, 10:00.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tim_ok).performClick();
		assertEquals("10:00", text(R.id.HotelDeitalFragment_btnTime));
		// Changing to 12 and then back to 10 makes the details fetch again each time; each wait
		// needs the footer to show the new hour.
		for (int hour : new int[] { 12, 10 }) {
			AppDriver.click(tabs, R.id.HotelDeitalFragment_btnTime);
			scrollHourTo(ShadowDialog.getLatestDialog(), hour);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_tim_ok).performClick();
			String time = hour + ":00";
			AppDriver.waitFor("details at " + time, () -> time.equals(text(R.id.ReservationFooter_txt_time)));
		}
	}

	@Test
	public void aBookingMadeAtMiddayIsTrackedInItsHourRange() {
		bookAtOnePm(1, "midday@example.com");
		Map<?, ?> tracked = null;
		// The last trackExtraUserInfo call wins; index 1 holds its map of user info.
		for (List<Object> call : new ArrayList<List<Object>>(eMMa.calls)) {
			if (call.get(0).equals("trackExtraUserInfo")) {
				tracked = (Map<?, ?>) call.get(1);
			}
		}
		// A booking made at 13:xx falls into the 12:00-16:00 hour range.
		assertEquals("12:00-16:00", tracked.get("Hora reserva"));
	}

	/**
	 * Books Hostal Lavapies at 10:00 that many days ahead, with the device in a time zone where it
	 * is 13:xx now.
	 */
	private void bookAtOnePm(int daysAhead, String email) {
		TimeZone zone = TimeZone.getDefault();
		// Offset = 13 minus the current UTC hour, so local time reads 13:xx: at UTC 20:xx the
		// offset is -7, at UTC 00:xx it is +13; the range -10 to +13 stays within ZoneOffset's
		// limits.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(13 - Instant.now().atZone(ZoneOffset.UTC).getHour())));
		try {
			tabs = AppDriver.openTabs();
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, daysAhead);
			MyBooksJobsTest.book(tabs, "Hostal Lavapies", day, email);
		} finally {
			// Restores the default zone even when booking fails, so later tests run in the usual
			// zone.
			TimeZone.setDefault(zone);
		}
	}
}
