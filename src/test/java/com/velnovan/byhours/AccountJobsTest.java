/*
 * Tests the account screens reached from the drawer, each on an app freshly opened by
 * AppDriver.openTabs. One test checks that a chosen currency is kept in the default
 * SharedPreferences across launches and applied to hotel prices. Another checks that personal data
 * is saved, shown again and refused when the email has no "@". Others check that the FAQ and help
 * pages load with the device's language, that the walkthrough starts, and that the eMMa tab loads
 * its promo page. openTabs clears the app's singletons but keeps preferences, which is what lets a
 * second launch see what the first one saved.
 */
package com.velnovan.byhours;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovan.byhours.gui.CurrencyListFragment;
import com.velnovan.byhours.gui.HomeFragment;
import com.velnovan.byhours.gui.HotelDetailsFragment;
import com.velnovan.byhours.gui.MyDataFragment;
import com.velnovan.byhours.gui.NavigatorFragment;
import com.velnovan.byhours.gui.TabsActivity;
import com.velnovan.byhours.gui.WalkThroughActivity;
import com.emma.android.eMMaFragmentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 14: currency, my data, the FAQ and help pages, the eMMa tab and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The same default preferences store in which the app keeps "currency", "email" and "gender".
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppDriver.context());
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(FragmentActivity tabs, int id, String text) {
		((EditText) tabs.findViewById(id)).setText(text);
	}

	static String webPage(FragmentActivity tabs) {
		// Reads the URL last loaded into the WebView with id R.id.webview through its Robolectric
		// shadow.
		return shadowOf((WebView) tabs.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Opens the currency screen from the drawer and taps a currency's row. */
	static void chooseCurrency(FragmentActivity tabs, int row) {
		// Drawer row 2 opens the currency list; row 1 is my data, row 3 the walkthrough, and rows
		// 4 and 5 the FAQ and help pages.
		MyBooksJobsTest.drawer(tabs, 2);
		AppDriver.waitFor("currency list", () -> AppDriver.shown(tabs) instanceof CurrencyListFragment);
		AppDriver.click(tabs, row);
		// Picking a currency returns to home, and waitFor fails the test if that doesn't happen
		// within its deadline.
		AppDriver.waitFor("back home", () -> AppDriver.shown(tabs) instanceof HomeFragment);
	}

	@Test
	public void aChosenCurrencyIsKeptForTheNextLaunchAndPricesComeInIt() throws Exception {
		chooseCurrency(AppDriver.openTabs(), R.id.CurrencyListFragment_gbpContainer);
		assertEquals("GBP", prefs().getString("currency", ""));
		// A second launch resets the singletons, so GBP and its check mark below can only come
		// from the stored preference.
		FragmentActivity tabs = AppDriver.openTabs();
		MyBooksJobsTest.drawer(tabs, 2);
		AppDriver.waitFor("currency list", () -> AppDriver.shown(tabs) instanceof CurrencyListFragment);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.CurrencyListFragment_gbpCheck).getVisibility());
		assertEquals(View.INVISIBLE, tabs.findViewById(R.id.CurrencyListFragment_eurCheck).getVisibility());
		tabs.onBackPressed();

		// Hostal Lavapies' 3-hour pack is 19 EUR: 16.34 GBP.
		AppDriver.placeDevice(40.4087, -3.7009);
		AroundMeJobsTest.tapHotel(AroundMeJobsTest.openAroundMe(tabs), "Hostal Lavapies");
		AroundMeJobsTest.pickDate(tabs, 1);
		AppDriver.click(tabs, R.id.AroundMe_btn_search);
		// Prices load in the background, so the wait polls until both the details screen and the
		// converted price text are shown.
		AppDriver.waitFor("details", () -> AppDriver.shown(tabs) instanceof HotelDetailsFragment
				&& "16.34£".equals(MyBooksJobsTest.text(tabs, R.id.HotelDeitalFragment_price3hours)));
	}

	@Test
	public void myDataIsSavedAndShownAgain() {
		FragmentActivity tabs = AppDriver.openTabs();
		MyBooksJobsTest.drawer(tabs, 1);
		AppDriver.waitFor("my data", () -> AppDriver.shown(tabs) instanceof MyDataFragment);
		type(tabs, R.id.etxt_name, "Luis");
		type(tabs, R.id.etxt_surname, "Gil");
		type(tabs, R.id.etxt_mail, "luis@example.com");
		type(tabs, R.id.etxt_cp, "08001");
		AppDriver.click(tabs, R.id.man);
		AppDriver.click(tabs, R.id.btn_savedata);
		// The "saved" toast uses a custom view, so its text is read from the view's R.id.text
		// instead of with getTextOfLatestToast.
		assertEquals(tabs.getString(R.string.saved),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		assertEquals("luis@example.com", prefs().getString("email", ""));
		assertEquals(1, prefs().getInt("gender", 0));

		tabs.onBackPressed();
		AppDriver.waitFor("home", () -> AppDriver.shown(tabs) instanceof HomeFragment);
		MyBooksJobsTest.drawer(tabs, 1);
		// The fragment can be shown before its view is created, so the wait also requires the name
		// field to exist before its text is read.
		AppDriver.waitFor("my data", () -> AppDriver.shown(tabs) instanceof MyDataFragment && tabs.findViewById(R.id.etxt_name) != null);
		assertEquals("Luis", MyBooksJobsTest.text(tabs, R.id.etxt_name));
		assertEquals("Gil", MyBooksJobsTest.text(tabs, R.id.etxt_surname));
		assertEquals("luis@example.com", MyBooksJobsTest.text(tabs, R.id.etxt_mail));
		assertEquals("08001", MyBooksJobsTest.text(tabs, R.id.etxt_cp));

		// An email without "@" is refused and nothing changes.
		type(tabs, R.id.etxt_mail, "luis.example.com");
		AppDriver.click(tabs, R.id.btn_savedata);
		assertEquals(tabs.getString(R.string.wrongdata), ShadowToast.getTextOfLatestToast());
		// A refused save leaves the stored email as it was.
		assertEquals("luis@example.com", prefs().getString("email", ""));
	}

	@Test
	public void theDrawerOpensTheFaqHelpAndWalkthroughAndTheEmmaTabItsPage() {
		FragmentActivity tabs = AppDriver.openTabs();
		// The FAQ and help URLs are built with the device's language code, so the expected URLs
		// are built the same way.
		String language = tabs.getResources().getConfiguration().locale.getLanguage();
		MyBooksJobsTest.drawer(tabs, 4);
		AppDriver.waitFor("faq", () -> AppDriver.shown(tabs) instanceof NavigatorFragment);
		assertEquals("http://roomtime.example/" + language + "/faq?app=android", webPage(tabs));
		MyBooksJobsTest.drawer(tabs, 5);
		assertEquals("http://roomtime.example/" + language + "/help?app=android", webPage(tabs));

		MyBooksJobsTest.drawer(tabs, 3);
		// The walkthrough is only checked as the next intent started; the test doesn't run it.
		assertEquals(WalkThroughActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		AppDriver.click(tabs, R.id.btn_emmatab);
		AppDriver.waitFor("eMMa tab", () -> AppDriver.shown(tabs) instanceof NavigatorFragment
				&& "http://static.roomtime.example/aplicacion-movil/promo".equals(webPage(tabs)));

		// The eMMa service adds its own tab page through the activity.
		((TabsActivity) tabs).onAddeMMaTab("http://static.roomtime.example/promo/summer", "Summer", "1");
		AppDriver.waitFor("eMMa page", () -> AppDriver.shown(tabs) instanceof eMMaFragmentWebView);
		// The eMMa fragment's root is a ViewGroup whose first child is the WebView that loaded the
		// page.
		assertEquals("http://static.roomtime.example/promo/summer",
				shadowOf((WebView) ((ViewGroup) AppDriver.shown(tabs).getView()).getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void theCurrencyListOpensWithNoCurrencyStoredYet() {
		FragmentActivity tabs = AppDriver.openTabs();
		// As after a launch whose locale gave no currency: the splash stored none.
		prefs().edit().remove("currency").commit();
		chooseCurrency(tabs, R.id.CurrencyListFragment_eurContainer);
		assertEquals("EUR", prefs().getString("currency", ""));
	}

	@Test
	public void theEmmaTabTappedAgainKeepsItsPage() {
		FragmentActivity tabs = AppDriver.openTabs();
		AppDriver.click(tabs, R.id.btn_emmatab);
		AppDriver.waitFor("eMMa tab", () -> AppDriver.shown(tabs) instanceof NavigatorFragment);
		// A second tap on the tab must leave the same promo URL loaded.
		AppDriver.click(tabs, R.id.btn_emmatab);
		AppDriver.waitFor("eMMa tab again", () -> AppDriver.shown(tabs) instanceof NavigatorFragment
				&& "http://static.roomtime.example/aplicacion-movil/promo".equals(webPage(tabs)));
	}
}
