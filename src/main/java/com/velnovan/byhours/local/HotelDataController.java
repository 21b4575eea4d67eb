/*
 * Holds app-wide session state in one lazily created instance: hotel lists, search models,
 * selections, the reservation and booking confirmation, the request queue and the currency. The
 * hotel lists and search models are kept per tab, and their getters and setters ask
 * LocalFragmentManager for its current tab on every call, so the tab must be set before reading or
 * writing, and a tab switch changes which slot is seen. Other fields are single slots that callers
 * overwrite. setCurrency is the only method that writes beyond memory, saving the choice to the
 * default shared preferences.
 */
package com.velnovan.byhours.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.model.AutoCompleteItem;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.BookingConfirmation;
import com.velnovan.byhours.model.CheckinHours;
import com.velnovan.byhours.model.GroupDestacados;
import com.velnovan.byhours.model.GroupPromos;
import com.velnovan.byhours.model.HotelCancellationPolicy;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.MyBook;
import com.velnovan.byhours.model.SearchModel;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class HotelDataController {

	/**
	 * Set by the first getInstance call and never cleared in this class.
	 */
	private static HotelDataController instance;
	private ArrayList<HotelData> homeHotelDataArrayList;
	private ArrayList<HotelData> destacadosHotelDataArrayList;
	private ArrayList<HotelData> promosHotelDataArrayList;
	private HotelData selectedHotelData;
	private SearchModel destacadosSearchModel;
	private SearchModel homeSearchModel;
	private SearchModel aroundMeSearchModel;
	private SearchModel promosSearchModel;
	private Book currentReservation;
	private BookingConfirmation bookingConfirmation;
	private RequestQueue requestQueue;
	private MyBook selectedMyBook;
	private GroupDestacados currentDestacadosGroup;
	private GroupPromos currentPromosGroup;
	private CheckinHours checkinHours;
	private AutoCompleteItem selectedCity;
	/**
	 * Used to reach LocalFragmentManager and the shared preferences.
	 */
	private Context ctx;
	private SharedPreferences prefs;
	private Currency mCurrency;
	private HotelCancellationPolicy currentCancelationPolicy;

	/**
	 * An instance made here is separate from the shared one that getInstance returns.
	 */
	public HotelDataController(Context context) {
		this.ctx = context;
	}

	public static HotelDataController getInstance(Context ctx) {
		if (instance == null) {
			// Only the application context is kept, so the long-lived instance holds no Activity;
			// contexts passed on later calls are ignored. If LocalFragmentManager has not been
			// made yet, it will be built with this same application context.
			instance = new HotelDataController(ctx.getApplicationContext());
		}
		return instance;
	}

	public ArrayList<HotelData> getHotelDataArrayList() {
		ArrayList<HotelData> hotelDataArray = null;
		// Tabs 0 (HOME), 1 (DESTACADOS) and 2 (PROMOS) have lists; any other tab, e.g. AROUND_ME
		// 3, gets null.
		switch (LocalFragmentManager.getInstance(ctx).getCurrentTab()) {
		case Constants.HOME:
			hotelDataArray = homeHotelDataArrayList;
			break;
		case Constants.DESTACADOS:
			hotelDataArray = destacadosHotelDataArrayList;
			break;
		case Constants.PROMOS:
			hotelDataArray = promosHotelDataArrayList;
			break;
		default:
			break;
		}
		return hotelDataArray;
	}

	public void setHotelDataArrayList(
			ArrayList<HotelData> hotelDataArrayList) {
		// A list set while another tab is current, e.g. AROUND_ME, is not stored anywhere.
		switch (LocalFragmentManager.getInstance(ctx).getCurrentTab()) {
		case Constants.HOME:
			this.homeHotelDataArrayList = hotelDataArrayList;
			break;
		case Constants.DESTACADOS:
			this.destacadosHotelDataArrayList = hotelDataArrayList;
			break;
		case Constants.PROMOS:
			this.promosHotelDataArrayList = hotelDataArrayList;
		default:
			break;
		}
	}

	/**
	 * Both accessor pairs read and write the same selectedHotelData field.
	 */
	public HotelData getSelectedHotel() {
		return selectedHotelData;
	}

	public void setSelectedHotel(HotelData hotelData) {
		this.selectedHotelData = hotelData;
	}

	public HotelData getSelectedHotelData() {
		return selectedHotelData;
	}

	public void setSelectedHotelData(HotelData selectedHotelData) {
		this.selectedHotelData = selectedHotelData;
	}

	public SearchModel getCurrentSearchModel() {
		SearchModel currentSearchModel = null;
		// Unlike the hotel lists, AROUND_ME has its own search model here; a tab value without a
		// case gives null.
		switch (LocalFragmentManager.getInstance(ctx).getCurrentTab()) {
		case Constants.HOME:
			currentSearchModel = homeSearchModel;
			break;
		case Constants.DESTACADOS:
			currentSearchModel = destacadosSearchModel;
			break;
		case Constants.PROMOS:
			currentSearchModel = promosSearchModel;
			break;
		case Constants.AROUND_ME:
			currentSearchModel = aroundMeSearchModel;
			break;
		}
		return currentSearchModel;
	}

	public void setCurrentSearchModel(SearchModel currentSearchModel) {
		// Tabs without a case leave every search model unchanged.
		switch (LocalFragmentManager.getInstance(ctx).getCurrentTab()) {
		case Constants.HOME:
			homeSearchModel = currentSearchModel;
			break;
		case Constants.DESTACADOS:
			destacadosSearchModel = currentSearchModel;
			break;
		case Constants.PROMOS:
			promosSearchModel = currentSearchModel;
			break;
		case Constants.AROUND_ME:
			aroundMeSearchModel = currentSearchModel;
			break;
		}
	}

	public Book getCurrentReservation() {
		return currentReservation;
	}

	public void setCurrentReservation(Book currentReservation) {
		this.currentReservation = currentReservation;
	}

	public GroupDestacados getCurrentDestacadosGroup() {
		return currentDestacadosGroup;
	}

	public void setCurrentDestacadosGroup(
			GroupDestacados currentDestacadosGroup) {
		this.currentDestacadosGroup = currentDestacadosGroup;
	}

	public BookingConfirmation getBookingConfirmation() {
		return bookingConfirmation;
	}

	public void setBookingConfirmation(
			BookingConfirmation bookingConfirmation) {
		this.bookingConfirmation = bookingConfirmation;
	}

	public MyBook getSelectedMyBook() {
		return selectedMyBook;
	}

	public void setSelectedMyBook(MyBook selectedMyBook) {
		this.selectedMyBook = selectedMyBook;
	}

	public GroupPromos getCurrentPromosGroup() {
		return currentPromosGroup;
	}

	public void setCurrentPromosGroup(GroupPromos currentPromosGroup) {
		this.currentPromosGroup = currentPromosGroup;
	}

	public HotelCancellationPolicy getCurrentCancelationPolicy() {
		return currentCancelationPolicy;
	}

	public void setCurrentCancelationPolicy(
			HotelCancellationPolicy currentCancelationPolicy) {
		this.currentCancelationPolicy = currentCancelationPolicy;
	}

	public AutoCompleteItem getSelectedCity() {
		return selectedCity;
	}

	public void setSelectedCity(AutoCompleteItem selectedCity) {
		this.selectedCity = selectedCity;
	}

	public CheckinHours getCheckinHours() {
		return checkinHours;
	}

	public void setCheckinHours(CheckinHours checkinHours) {
		this.checkinHours = checkinHours;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public void setRequestQueue(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	public Currency getCurrency() {
		return mCurrency;
	}

	/**
	 * A null currency fails at getCurrencyCode before anything is saved.
	 */
	public void setCurrency(Currency currency) {
		if (currency.getCurrencyCode() == "USD") {
			Locale locale = new Locale(Locale.US.getDisplayLanguage(),
					Locale.US.getCountry());
			currency = Currency.getInstance(locale);
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx
				.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		// Saved as the currency's string form, which for java.util.Currency is its ISO 4217 code,
		// e.g. EUR.
		editor.putString("currency", currency + "");
		// commit writes synchronously, so the preference is saved before the in-memory value
		// changes.
		editor.commit();
		this.mCurrency = currency;
	}
}
