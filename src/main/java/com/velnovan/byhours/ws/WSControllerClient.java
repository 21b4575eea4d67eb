/*
 * Keeps a single shared IWSController and exposes static wrappers so callers can reach it without
 * holding an instance. init must run before the wrappers; it records the chosen API every time but
 * creates the WSController only on the first call. Most wrappers go through getInstance, which
 * throws a RuntimeException before init. search, requestWSSearch and requestWSSearchHereNow read
 * mInstance directly, so calling them before init throws NullPointerException instead.
 */
package com.velnovan.byhours.ws;

import android.content.Context;

import com.velnovan.byhours.http.RequestMethod;
import com.velnovan.byhours.http.RestClient;
import com.velnovan.byhours.model.AutoCompleteItem;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.BookingConfirmation;
import com.velnovan.byhours.model.Code;
import com.velnovan.byhours.model.DestacadosData;
import com.velnovan.byhours.model.Event;
import com.velnovan.byhours.model.HotelCancellationPolicy;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.MyBook;
import com.velnovan.byhours.model.PromosData;
import com.velnovan.byhours.model.SearchModel;
import com.velnovan.byhours.model.SharedBook;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class WSControllerClient {
	
	/**
	 * The chosen value is only stored and returned by getCurrentAPI; init creates a WSController
	 * for either value.
	 */
	public enum API {
		LEGACY,
		NEW
	}
	
	private static IWSController mInstance;	
	/**
	 * Remains null until init is first called.
	 */
	private static API currentAPI=null;

	public static void init(API api) {
		currentAPI = api;
		if(mInstance==null){
			mInstance = new WSController(); 
		}
	}

	/**
	 * Needs no init. It makes a plain GET to the configured host and parses the integer from the
	 * reply, without calling checkResponseCode.
	 */
	public static int checkApiVersion(Context context) throws Exception {

		RestClient client = new RestClient("http://" + ByHoursConfig.getByhoursUrl() + "/version.json?app=android", context);

		client.execute(RequestMethod.GET);
				
		return JsonParser.getApiVersionFromJson(client.getResponse(), context);
	}
	
	/**
	 * Ensures that wrappers fail with a clear message when init has not run.
	 */
	private static IWSController getInstance() throws RuntimeException
	{
		if( mInstance == null )
		{
			throw new RuntimeException("Client has not been initialized.");
		}
		
		return mInstance;
	}
	
	public static ArrayList<HotelData> search(Context context, String destination, ArrayList<Integer> hoursPackList,
			String date, String time, AutoCompleteItem selectedItem) throws Exception {
		// Uses mInstance directly rather than getInstance.
		return mInstance.search(context, destination, hoursPackList, date, time, selectedItem);
	}

	public static ArrayList<HotelData> searchHereNow(Context context, double lat,
			double longitude, int[] hoursPackList, String date, String time) throws Exception {
		return getInstance().searchHereNow(context, lat, longitude, hoursPackList, date, time);
	}

	public static HotelData getHotelDetails(Context context, SearchModel searchModel) throws Exception {
		return getInstance().getHotelDetails(context, searchModel);
	}

	public static ArrayList<HotelData> retrieveHotelsMarkers(Context context, LatLng currentLocation, double distance) throws Exception {
		return getInstance().retrieveHotelsMarkers(context, currentLocation, distance);
	}

	public static BookingConfirmation confirmBooking(Context context, Book book) throws Exception 
	{
		return getInstance().confirmBooking(context, book);
	}

	public static DestacadosData retrieveDestacados(Context context) throws Exception {
		return getInstance().retrieveDestacados(context);
	}

	public static PromosData retrievePromos(Context context) throws Exception {
		return getInstance().retrievePromos(context);
	}

	public static ArrayList<HotelData> searchDestacados(Context context, Event destacado, String date, SearchModel searchModel) throws Exception { 
		return getInstance().searchDestacados(context, destacado, date, searchModel);
	}

	public static ArrayList<HotelData> searchPromos(Context context, Event promo, String date, SearchModel searchModel) throws Exception {
		return getInstance().searchPromos(context, promo, date, searchModel);
	}

	public static ArrayList<AutoCompleteItem> retrieveAutoCompleteList(Context context) throws Exception {
		return getInstance().retrieveAutoCompleteList(context);
	}

	public static boolean shareBook(Context context, SharedBook sharedBook) throws Exception {
		return getInstance().shareBook(context, sharedBook);
	}
	
	public static String cancelBook(Context context, MyBook myBook) throws Exception {
		return getInstance().cancelBook(context, myBook);
	}

	public static Code verifyCodPromo(Context context, String[] codes, Book book) throws Exception {
		return getInstance().verifyCodPromo(context, codes, book);
	}

	public static HotelCancellationPolicy searchHotelCancellationPolicy(
			Context context, Book book, int roomTypeId) throws Exception {
		return getInstance().searchHotelCancellationPolicy(context, book, roomTypeId);
	}

	public static ArrayList<HotelData> requestWSSearch(Context context, String destination, ArrayList<Integer> hoursPackList,
			String date, String time, AutoCompleteItem selectedItem) throws Exception 
			{
			// Reaches the request method directly; on WSController this performs the same work as
			// search.
			return mInstance.requestWSSearch(context, destination, hoursPackList, date, time, selectedItem);
			}	

	public static ArrayList<HotelData> requestWSSearchHereNow(Context context,
			double lat, double longitude, int[] hoursPackList, String date, String time) throws Exception 
			{
			// Reaches the request method directly; on WSController this performs the same work as
			// searchHereNow.
			return mInstance.requestWSSearchHereNow(context, lat, longitude, hoursPackList, date, time);
			}

	public static API getCurrentAPI() {		
		return currentAPI;
	}

	public static BookingConfirmation requestFinalConfirmation(Context context,
			Book book) throws Exception {
		// On WSController this call may block the thread for about 20 seconds while it retries.
		return getInstance().requestFinalConfirmation(context, book);
	}

}
