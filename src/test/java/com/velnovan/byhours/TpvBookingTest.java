/*
 * Robolectric tests drive the app through booking a hotel with a card guarantee. On the home tab a
 * date, a time and a hotel are chosen, then the details, extras, customer info and guarantee
 * screens lead to the checkout activity the app starts. openTheHotelsCustomerInfo and then
 * bookUpToTheCheckout carry the flow, each waiting on the fragment shown in tabs, and pay fills
 * the checkout's card form, found by walking its visible fields. Results of the time picker and
 * the checkout are handed back to tabs by Robolectric's receiveResult. The booking the server
 * keeps is fetched over HTTP and checked against the checkout's amount and currency.
 */
package com.velnovan.byhours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.PaymentRequestsTest;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.velnovan.byhours.gui.ConfirmationFragment;
import com.velnovan.byhours.gui.CustomerInfoFragment;
import com.velnovan.byhours.gui.ExtrasFragment;
import com.velnovan.byhours.gui.GarantiaTpvFragment;
import com.velnovan.byhours.gui.HomeFragment;
import com.velnovan.byhours.gui.HotelDetailsFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 9: a TPV hotel is booked from the home tab, then paid through the checkout library, whose
 * result comes back to TabsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TpvBookingTest {

	/**
	 * Each extra the checkout intent carries and each extra its result returns is named with this
	 * prefix followed by the key, for example ZOOZ_AMOUNT.
	 */
	private static final String PREFIX = "com.elnerio.android.lib.";

	@Test
	public void declinedPaymentShowsTheErrorDialogAndARetryThatIsApprovedShowsTheConfirmation() throws Exception {
		FragmentActivity tabs = AppDriver.openTabs();
		// The two helpers must run in this order: bookUpToTheCheckout fills the customer info form
		// that openTheHotelsCustomerInfo leaves shown, and returns the intent the app started for
		// the checkout.
		openTheHotelsCustomerInfo(tabs);
		Intent checkoutIntent = bookUpToTheCheckout(tabs);

		// The booking is kept by the server, waiting for its payment, at the amount the checkout charges.
		JSONObject kept = keptBooking(reference(checkoutIntent));
		assertEquals(2, kept.getInt("hotel_id"));
		assertEquals("tpv", kept.getString("payment"));
		assertEquals("pending_payment", kept.getString("status"));
		// The amount charged must equal the server's price within 0.001, so a tiny floating-point
		// difference still passes but any real difference fails.
		assertEquals(kept.getDouble("price"), checkoutIntent.getDoubleExtra(PREFIX + "ZOOZ_AMOUNT", 0), 0.001);
		assertEquals(kept.getString("currency"), checkoutIntent.getStringExtra(PREFIX + "ZOOZ_CURRENCY_CODE"));

		// The checkout is started by hand from the very intent the app asked for, so it runs with
		// the invoice, amount and currency the app put in it.
		CheckoutActivity checkout = (CheckoutActivity) AppDriver.start(checkoutIntent);
		// An invalid card keeps the payer on the card form.
		click(checkout.getWindow().getDecorView(), 11);
		// Clicking with the form empty leaves all four visible fields in place and shows a dialog.
		// That dialog is dismissed so the later check of the latest dialog finds the app's error
		// dialog.
		assertEquals(4, editTexts(checkout).size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// The stand-in declines: the checkout ends cancelled and the app shows its error dialog.
		pay(checkout);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
		// receiveResult matches checkoutIntent against the intents tabs started to find the
		// request code, so the exact intent returned by bookUpToTheCheckout has to be passed.
		shadowOf(tabs).receiveResult(checkoutIntent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The app's error string and the message are joined with no separator, so the expected
		// text is their plain concatenation.
		assertEquals(tabs.getString(R.string.zooz_error) + "Payment declined", ((TextView) dialog.findViewById(R.id.ErrorDialog_text)).getText().toString());

		// Its OK goes back to the customer info; booking again and paying with the stand-in set to pay confirms.
		dialog.findViewById(R.id.ErrorDialog_btnOk).performClick();
		// Waiting for the view as well means the form fields exist before bookUpToTheCheckout
		// fills them again.
		AppDriver.waitFor("customer info again", () -> AppDriver.shown(tabs) instanceof CustomerInfoFragment
				&& AppDriver.shown(tabs).getView() != null);
		checkoutIntent = bookUpToTheCheckout(tabs);
		// The new booking has its own reference, taken from the new intent; that is the one the
		// confirmation must show.
		String reference = reference(checkoutIntent);
		checkout = (CheckoutActivity) AppDriver.start(checkoutIntent);
		PaymentRequestsTest.paymentMode("approve");
		// The finally puts the payment mode back to decline even when paying fails, so the tests
		// that follow start from declining.
		try {
			pay(checkout);
		} finally {
			PaymentRequestsTest.paymentMode("decline");
		}
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
		Intent result = shadowOf(checkout).getResultIntent();
		assertEquals("Succeed", result.getStringExtra(PREFIX + "ZOOZ_PAYMENT_STATUS"));
		// These are the last four digits of the card number typed in pay.
		assertEquals("1111", result.getStringExtra(PREFIX + "ZOOZ_LAST_FOUR_DIGITS"));

		shadowOf(tabs).receiveResult(checkoutIntent, Activity.RESULT_OK, result);
		// The confirmation counts as shown only once its view is visible, not merely created.
		AppDriver.waitFor("confirmation", () -> AppDriver.shown(tabs) instanceof ConfirmationFragment
				&& AppDriver.shown(tabs).getView().getVisibility() == View.VISIBLE);
		View confirmation = AppDriver.shown(tabs).getView();
		assertEquals(reference, text(confirmation, R.id.ConfirmationFragment_bookLocalizerNumber));
		assertEquals("Gran Via Suites", text(confirmation, R.id.ConfirmationFragment_hotelName));
		assertEquals("ana@example.com", text(confirmation, R.id.ConfirmationFragment_customerEmail));

		// Leaving the confirmation clears the booking screens and goes home.
		click(AppDriver.shown(tabs).getView(), R.id.ConfirmationFragment_btnExit);
		AppDriver.waitFor("home tab", () -> AppDriver.shown(tabs) instanceof HomeFragment);
	}

	/**
	 * The invoice travels in the intent as a Serializable. Its invoice number is the booking
	 * reference that the server keeps and the confirmation shows.
	 */
	private static String reference(Intent checkoutIntent) {
		return ((ZooZInvoice) checkoutIntent.getSerializableExtra(PREFIX + "ZOOZ_INVOICE")).getInvoiceNumber();
	}

	/** From the home tab: the TPV hotel "Gran Via Suites" tomorrow at 12:00, its details, extras, customer info. */
	private static void openTheHotelsCustomerInfo(FragmentActivity tabs) {
		// Precondition: tabs must be on the home tab.
		assertTrue(AppDriver.shown(tabs) instanceof HomeFragment);
		// The search button stays disabled until this point, which the test takes as the
		// autocomplete list having loaded.
		AppDriver.waitFor("autocomplete list", () -> tabs.findViewById(R.id.home_btn_search).isEnabled());

		Calendar tomorrow = Calendar.getInstance();
		// Adding a day rolls over months and years. On the last day of a month this gives the 1st
		// of the next month, which the check below expects as "01".
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		AppDriver.pickDate(tabs, R.id.home_imb_calendar, tomorrow);
		// The calendar button shows only the day of the month in two digits, so only that is
		// compared.
		AppDriver.waitFor("day chosen", () -> ((TextView) tabs.findViewById(R.id.home_imb_calendar)).getText().toString()
				.equals(String.format("%02d", tomorrow.get(Calendar.DAY_OF_MONTH))));

		AppDriver.click(tabs, R.id.home_imb_clock);
		// The time picker is its own activity. Its result reaches tabs only when receiveResult
		// hands it over together with the intent it was started with.
		Activity picker = AppDriver.follow(tabs);
		TimePicker timePicker = (TimePicker) picker.findViewById(R.id.TimePickerActivity_timePicker);
		timePicker.setCurrentHour(12);
		timePicker.setCurrentMinute(0);
		AppDriver.click(picker, R.id.TimePickerActivity_btnOk);
		shadowOf(tabs).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Hour 12 and minute 0 must show as "12:00".
		assertEquals("12:00", ((TextView) tabs.findViewById(R.id.home_imb_clock)).getText().toString());

		((EditText) tabs.findViewById(R.id.home_etxt_search)).setText("Gran Via Suites");
		AppDriver.click(tabs, R.id.home_btn_search);
		AppDriver.waitFor("hotel details", () -> AppDriver.shown(tabs) instanceof HotelDetailsFragment
				&& "Gran Via Suites".equals(text(AppDriver.shown(tabs).getView(), R.id.HotelDeitalFragment_hotelName)));

		// The same footer button moves on from the details screen and then, on the next screen,
		// from the extras.
		click(AppDriver.shown(tabs).getView(), R.id.ReservationFooter_btnReserve);
		AppDriver.waitFor("extras", () -> AppDriver.shown(tabs) instanceof ExtrasFragment);
		click(AppDriver.shown(tabs).getView(), R.id.ReservationFooter_btnReserve);
		AppDriver.waitFor("customer info", () -> AppDriver.shown(tabs) instanceof CustomerInfoFragment);
	}

	/** Customer data, then the TPV guarantee with its cancellation policy; booking it starts the checkout. */
	private static Intent bookUpToTheCheckout(FragmentActivity tabs) {
		// Reads the fragment shown now, which must be the customer info form; the fields are
		// filled straight into its views.
		View form = AppDriver.shown(tabs).getView();
		((EditText) form.findViewById(R.id.datos_etxt_name)).setText("Ana");
		((EditText) form.findViewById(R.id.datos_etxt_surname)).setText("Ruiz");
		((EditText) form.findViewById(R.id.datos_etxt_mail)).setText("ana@example.com");
		((EditText) form.findViewById(R.id.datos_etxt_cp)).setText("28013");
		((CheckBox) form.findViewById(R.id.datos_imb_checkterms)).setChecked(true);
		click(AppDriver.shown(tabs).getView(), R.id.ReservationFooter_btnReserve);

		AppDriver.waitFor("TPV guarantee", () -> AppDriver.shown(tabs) instanceof GarantiaTpvFragment
				&& AppDriver.shown(tabs).getView() != null);
		// The policy text is compared word for word, exactly as the guarantee screen shows it.
		assertEquals("Cancelación gratuita hasta 48 horas antes de la hora de entrada. Las cancelaciones posteriores no se reembolsan.",
				text(AppDriver.shown(tabs).getView(), R.id.garantiaTpv_cancelationPolicyText));
		click(AppDriver.shown(tabs).getView(), R.id.ReservationFooter_btnReserve);

		Intent[] started = new Intent[1];
		// A one-element array holds the intent because a lambda can only capture effectively final
		// locals. getNextStartedActivity removes the intent it returns, so the one found is kept
		// rather than asked for again.
		AppDriver.waitFor("checkout started", () -> (started[0] = shadowOf(tabs).getNextStartedActivity()) != null);
		assertEquals(CheckoutActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Fills the card form like a payer (test Visa number), goes on to the payment step and pays. */
	private static void pay(CheckoutActivity checkout) {
		List<EditText> fields = editTexts(checkout);
		fields.get(0).setText("4111111111111111");
		// The expiry is December of the year two ahead, in two digits, so the card is never
		// expired; a year ending in 30 gives "12/32".
		fields.get(1).setText("12/" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 2));
		fields.get(2).setText("123");
		fields.get(3).setText("Ana Ruiz");
		click(checkout.getWindow().getDecorView(), 11);
		// Fewer than four visible fields means the card form has gone and the payment step is
		// showing; the second click then pays.
		assertTrue("the payment step has no card form", editTexts(checkout).size() < 4);
		click(checkout.getWindow().getDecorView(), 11);
		// Returns only once the checkout is finishing, after which the callers read its result
		// code and intent.
		AppDriver.waitFor("checkout finished", checkout::isFinishing);
	}

	private static void click(View root, int id) {
		// Fails with the missing id in the message instead of a NullPointerException on the next
		// line.
		assertNotNull("no view " + id, root.findViewById(id));
		root.findViewById(id).performClick();
		AppDriver.waitFor("click handled", () -> true);
	}

	/**
	 * Assumes the view exists and is a TextView; otherwise a NullPointerException or
	 * ClassCastException ends the test.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Fields are collected depth first in layout order, so pay can rely on index 0 being the first
	 * field of the card form.
	 */
	private static List<EditText> editTexts(Activity activity) {
		List<EditText> found = new ArrayList<EditText>();
		collect(activity.getWindow().getDecorView(), found);
		return found;
	}

	private static void collect(View view, List<EditText> found) {
		// isShown is false when the field or any ancestor is hidden or detached, so only fields on
		// screen count. A hidden EditText is skipped, and since it is not a ViewGroup nothing
		// below it is searched.
		if (view instanceof EditText && view.isShown()) {
			found.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** The booking the web-service stand-in keeps under that reference. */
	private static JSONObject keptBooking(String reference) throws Exception {
		// The whole list of bookings is fetched and searched here, one object per element under
		// the key Book.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.hourly-stays.example/standin/bookings").openConnection();
		try (InputStream in = connection.getInputStream()) {
			JSONArray bookings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("bookings");
			for (int i = 0; i < bookings.length(); i++) {
				JSONObject book = bookings.getJSONObject(i).getJSONObject("Book");
				if (book.getString("reference").equals(reference)) {
					return book;
				}
			}
		}
		// Reached when no booking has that reference, including when the list is empty.
		throw new AssertionError("the server keeps no booking " + reference);
	}

	@Test
	public void aCancellationPolicyThatCannotBeFetchedShowsAnErrorAndKeepsTheCustomerInfo() {
		FragmentActivity tabs = AppDriver.openTabs();
		openTheHotelsCustomerInfo(tabs);
		BookingJobsTest.fillCustomer(tabs, "ana@example.com");
		// The network is down while the policy is asked for.
		AppDriver.errorWithServerDown(() -> click(AppDriver.shown(tabs).getView(), R.id.ReservationFooter_btnReserve));
		assertTrue(AppDriver.shown(tabs) instanceof CustomerInfoFragment);
	}
}
