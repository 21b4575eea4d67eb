/*
 * Implements the app's web-service calls: hotel search, hotel details, map markers, autocomplete
 * lists, booking, cancellation, promotion-code checks and cancellation policies. Each request
 * method builds a RestClient, adds form parameters and executes it with a fixed HTTP method. It
 * then calls the base class's checkResponseCode and hands the response text to JsonParser. Search
 * and detail calls also parse check-in hours from the same response and store them in the
 * HotelDataController singleton, so the last such call decides what it holds. The static
 * channel_id goes into every search and booking request and is sent as 0 until setChannel_id is
 * called.
 */
package com.velnovan.byhours.ws;

import android.content.Context;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.http.RequestMethod;
import com.velnovan.byhours.http.RestClient;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.AutoCompleteItem;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.BookingConfirmation;
import com.velnovan.byhours.model.CheckinHours;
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WSController extends WSControllerBase {
	
	/**
	 * Static, so every WSController instance and every request shares one value; it stays 0 until
	 * setChannel_id assigns it.
	 */
	private static int channel_id;
	
	//
	// Constructor
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public WSController() {
		Log.d("WSController", "Initialize WS New");
	}
	
	

	//
	// Override ws client methods
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public ArrayList<HotelData> search(Context context, String destination, ArrayList<Integer> hoursPackList,
			String date, String time, AutoCompleteItem selectedItem) throws Exception
	{
		return requestWSSearch(context, destination, hoursPackList, date, time, selectedItem);
	}

	@Override
	public ArrayList<HotelData> searchHereNow(Context context, double lat,
			double longitude, int[] hoursPackList, String date, String time) throws Exception
	{
		return requestWSSearchHereNow(context, lat, longitude, hoursPackList, date, time);
	}

	@Override
	public HotelData getHotelDetails(Context context, SearchModel searchModel) throws Exception
	{
		return requestWSHotelDetails(context, searchModel);
	}

	@Override
	public ArrayList<HotelData> retrieveHotelsMarkers(Context context, LatLng currentLocation, double distance) throws Exception
	{
		return requestHotelsMarkers(context, currentLocation, distance);
	}

	@Override
	public DestacadosData retrieveDestacados(Context context) throws Exception
	{
		return null;
	}

	@Override
	public PromosData retrievePromos(Context context) throws Exception 
	{
		return null;
	}
	
	@Override
	public ArrayList<HotelData> searchDestacados(Context context, Event destacado, String date, SearchModel searchModel) throws Exception
	{
		return null;
	}

	@Override
	public ArrayList<HotelData> searchPromos(Context context, Event promo,	String date, SearchModel searchModel) throws Exception 
	{
		return null;
	}
	
	@Override
	public ArrayList<AutoCompleteItem> retrieveAutoCompleteList(Context context) throws Exception {
		return requestAutoCompleteList(context);
	}

	@Override
	public boolean shareBook(Context context, SharedBook sharedBook) throws Exception
	{
		// not supported.
		return false;
	}
	
	@Override
	public BookingConfirmation confirmBooking(Context context, Book book) throws Exception
	{
		// Hotels flagged as TPV take bookTPVRequest, which adds the room type's obj and DATOS
		// values and no card data; all others take bookRequest, which sends the customer's card
		// fields.
		if( book.getHotelData().getHotel().isTpv() )
		{
			return bookTPVRequest(context, book);
		}
		else
		{
			return bookRequest(context, book);
		}
	}
	
	@Override
	public String cancelBook(Context context, MyBook myBook) throws Exception {
		return requestCancelBook(context, myBook);
	}

	@Override
    public Code verifyCodPromo(Context context, String[] codes, Book book) throws Exception {
    	return requestVerifyCodPromo(context, codes, book);
	}

	@Override
	public HotelCancellationPolicy searchHotelCancellationPolicy(
			Context context, Book book, int roomTypeId) throws Exception {
		return requestWSHotelCancellationPolicy(context, book, roomTypeId);
	}

	//
	// Private methods (Internal operations, API requests, etc)
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	
	private Code requestVerifyCodPromo(
			Context context, String[] codes, Book book) throws Exception {
		
		// Sends the booking's pricing context (customer email, date, hours, rooms, hotel, price
		// and currency) with the entered codes, and parses the reply into a Code.
		RestClient client = new RestClient("https://api.roomtime.example/codes/calculate-promotion-price.json", context);
		
		client.addParam("email", book.getCustomer().getEmail());
		client.addParam("date", book.getSelectedDate());
		// The pack id is converted to hours through GuiUtil here, whereas prepareBookRequest sends
		// book.getDuration() unchanged.
		client.addParam("packhour", ""+GuiUtil.packHoursIdToHours(book.getHoursSelected()));
		client.addParam("rooms", ""+book.getRooms());
		client.addParam("hotel_id", ""+book.getHotelData().getHotel().getId());
		client.addParam("price", book.getPrice());
		client.addParam("currency", HotelDataController.getInstance(context).getCurrency().getCurrencyCode());

		// codes must hold at least two entries because codes[1] is read below; code1 is always
		// added, whatever its value.
		client.addParam("code1", codes[0]);
		
		// The second code goes out only when it is non-null and non-empty.
		if( codes[1] != null && !codes[1].equals("") )
		{
			client.addParam("code2", codes[1]);
		}
		
		client.execute(RequestMethod.POST);
		
		checkResponseCode(client);
		
		return JsonParser.getCodeVerificationFromJson(client.getResponse(), context);
	}

	private HotelCancellationPolicy requestWSHotelCancellationPolicy(
			Context context, Book book, int roomTypeId) throws Exception {
		
		RestClient client = new RestClient(ByHoursConfig.BYHOURS_GET_HOTEL_CANCELATION_POLICY, context);
		
		client.addParam("hotel_id", Integer.toString(book.getHotelData().getHotel().getId()));
		// Both obj and DATOS come from the room type found by roomTypeId and are passed back to
		// the server as they are.
		client.addParam("obj", book.getHotelData().getRoomTypeById(roomTypeId).getObj());
		client.addParam("DATOS", book.getHotelData().getRoomTypeById(roomTypeId).getDATOS());
		
		client.execute(RequestMethod.GET);

		checkResponseCode(client);
		
		return JsonParser.getHotelCancellationPolicy( client.getResponse(), context );		
	}
	

	private String requestCancelBook(Context context, MyBook myBook) throws Exception {
		
		String reference = myBook.getReference();
		String email = myBook.getEmail();
		String url = "https://api.roomtime.example/books/*.json";
		String bookingIdParam = Uri.encode(reference) + "/" + Uri.encode(email);
		
		url = url.replace("*", bookingIdParam);
		
		RestClient client = new RestClient(url, context);
		
		// The same two values are also sent as plain parameters alongside the encoded path.
		client.addParam("reference", myBook.getReference());
		client.addParam("email", myBook.getEmail());
		
		client.execute(RequestMethod.DELETE);

		checkResponseCode(client);
		
		String response = client.getResponse();
		
		// The body must be a JSON object containing a "response" object; otherwise JSONException
		// propagates to the caller.
		JSONObject jResponse = new JSONObject(response).getJSONObject("response");
		
        // When the server includes a message, that text is returned; otherwise the raw response
        // body is returned.
        if(jResponse.has("message")){
        	response = jResponse.get("message").toString();
        }
        
		return response;
	}

	
	private ArrayList<AutoCompleteItem> requestAutoCompleteList(Context context) throws Exception {
		
		String fileName = "autocompleteEn.json";
		// A Spanish or Catalan default locale selects the Spanish list; every other language gets
		// the English one.
		if (Locale.getDefault().getLanguage().equals("es") || Locale.getDefault().getLanguage().equals("ca")) {
			fileName = "autocompleteEs.json";
		}
		
		RestClient client = new RestClient("http://static.roomtime.example/*".replace("*", fileName), context);
		client.execute(RequestMethod.GET);
		
		checkResponseCode(client);
		
		return JsonParser.getAutoCompleteListFromJson(client.getResponse(), context);
		
	}
	
	@Override
	public ArrayList<HotelData> requestWSSearch(Context context, String destination, ArrayList<Integer> hoursPackList,
			String date, String time, AutoCompleteItem selectedItem) throws Exception {
		
		RestClient client = null;
		
		// Three cases: an item with a positive distance searches around its coordinates within
		// that radius; an item without one searches by its id as hotel_id; no item sends neither.
		if(selectedItem != null)
		{
			if( selectedItem.getDistance() > 0 )
			{	
				double latitude = selectedItem.getLatitude();
				double longitude = selectedItem.getLongitude();
				
				// hotel_id 0 keeps the hotel_id parameter out, so only coordinates and distance
				// locate the search.
				client = searchClient(context, ByHoursConfig.BYHOURS_SEARCH_URL, 0, latitude, longitude, parseHoursPackList(hoursPackList), date, time, selectedItem.getDistance());
			}
			else
			{
				// This overload adds no coordinates, distance, page or limit parameters.
				client = searchClient(context, ByHoursConfig.BYHOURS_SEARCH_URL, selectedItem.getId(), parseHoursPackList(hoursPackList), date, time);				
			}
		}
		else
		{
			client = searchClient(context, ByHoursConfig.BYHOURS_SEARCH_URL, 0, parseHoursPackList(hoursPackList), date, time);
		}
		
		// The free-text destination is sent as "search" in addition to whatever the selected item
		// contributed.
		if( destination != null )
		{
			client.addParam("search", destination);
		}
		

		client.execute(RequestMethod.GET);
		
		checkResponseCode(client);
		
		ArrayList<HotelData> hotelDataList = JsonParser.getHotelDataListFromJson(client.getResponse(), context);
		
		// Check-in hours are read from the same response and replace those held by
		// HotelDataController.
		updateCheckinHours(client.getResponse(), context, hoursPackList);
		return hotelDataList;
	}
	
	/**
	 * Builds a search request without coordinates, distance or paging. A hotel_id of 0, a null or
	 * empty pack array, a null or empty hour and a null date each leave their parameter out;
	 * language, channel and currency are always sent.
	 */
	public RestClient searchClient(Context context, String searchUrl, int hotel_id, int[] hoursPackList, String date, String hour)
	{
		RestClient client = new RestClient(searchUrl, context);
		
		client.addParam("langSlug", Locale.getDefault().getLanguage());
		
		if( hotel_id != 0 )
		{
			client.addParam("hotel_id", Integer.toString(hotel_id));
		}
				
		if (hoursPackList != null && hoursPackList.length != 0) {
			client.addParam("packhour", convertPacksToString(hoursPackList));
		}
		
		if (hour != null && !hour.equals("")) {
			client.addParam("hour", getStandardizedTime(hour));
		}
	
		if (date != null){
			client.addParam("date", date);
		}
		
		client.addParam("channel_id", String.valueOf(channel_id));
		
		client.addParam("currency", HotelDataController.getInstance(context).getCurrency().getCurrencyCode());
		
		return client;
	}
	
	@Override
	public ArrayList<HotelData> requestWSSearchHereNow(Context context,
			double lat, double longitude, int[] hoursPackList, String date, String time) throws Exception {
		
		// Fixed search radius for here-now queries; its unit is whatever the server applies to the
		// distance parameter.
		double distance = 10;
		
		RestClient client = searchClient(context, ByHoursConfig.BYHOURS_SEARCH_URL, 0, lat, longitude, hoursPackList, date, time, distance);
		client.execute(RequestMethod.GET);
		
		checkResponseCode(client);
		
		ArrayList<HotelData> hotelDataList = JsonParser.getHotelDataListFromJson(client.getResponse(), context);
		
		// The int array is turned back into a list for the check-in parser; a null or empty array
		// becomes null.
		updateCheckinHours(client.getResponse(), context, parseHoursPackList(hoursPackList));
		return hotelDataList;
	}
	
	private ArrayList<HotelData> requestHotelsMarkers(Context context, LatLng currentLocation, double distance) throws Exception {
		
		// Obtenemos la fecha actual.	
		Time timeNow = new Time(Time.getCurrentTimezone());
		timeNow.setToNow();
		
		// Time.month is zero-based, so 1 is added; month index 2 becomes 3, which is padded to
		// "03".
		String month = "" + (timeNow.month + 1);
		if(month.length() < 2){
			month = "0" + month;
		}
		
		String day = "" + timeNow.monthDay;
		if(day.length() < 2){
			day = "0" + day;
		}
		
		// Builds a yyyy-MM-dd string in the device's current time zone.
		String date = timeNow.year + "-" + month + "-" + day;
	
		// Llamamos al api.
		
		RestClient client = searchClient(context, ByHoursConfig.BYHOURS_FIND_HOTELS_NEARBY_URL, 0, currentLocation.latitude, 
										currentLocation.longitude, null, date, null, distance);

		// The request is built with null packs and null hour, so only coordinates, date, distance
		// and the fixed parameters are sent.
		client.execute(RequestMethod.GET);

		checkResponseCode(client);
		
		return JsonParser.getHotelDataListFromJson(client.getResponse(), context);
	}
	
	/**
	 * Builds a search request that can carry coordinates and a radius, and always asks for the
	 * first page of at most 50 results.
	 */
	public RestClient searchClient(Context context, String searchUrl, int hotel_id, double latitude, double longitude, int[] hoursPackList, String date, String hour, double distance)
	{
		RestClient client = new RestClient(searchUrl, context);
		
		client.addParam("langSlug", Locale.getDefault().getLanguage());
				
		if( hotel_id != 0 )
		{
			client.addParam("hotel_id", Integer.toString(hotel_id));
		}
				
		// Coordinates are sent only when both are non-zero, so 0 for either drops both;
		// requestWSHotelDetails passes 0, 0 to search by hotel id alone.
		if( latitude != 0 && longitude != 0)
		{
			client.addParam("lat", Double.toString(latitude));
			client.addParam("long", Double.toString(longitude));
		}
		
		if (hoursPackList != null && hoursPackList.length != 0) {
			client.addParam("packhour", convertPacksToString(hoursPackList));
		}
		
		if (hour != null && !hour.equals("")) {
			client.addParam("hour", getStandardizedTime(hour));
		}
	
		if (date != null){
			client.addParam("date", date);
		}
		
		// A distance of 0 leaves the radius parameter out.
		if(distance!=0){
			client.addParam("distance", Double.toString(distance));			

		}
		
		client.addParam("channel_id", String.valueOf(channel_id));

		client.addParam("currency", HotelDataController.getInstance(context).getCurrency().getCurrencyCode());
		
		client.addParam("page", "1");
		client.addParam("limit", "50");
		
		return client;
	}

	/**
	 * Expects H:MM or HH:MM and returns HHMMSS: "9:30" has its colon at index 1, so it becomes
	 * "09:30", then "0930", then "093000"; "14:30" becomes "143000". A null time throws
	 * NullPointerException, which is why callers check it first.
	 */
	public static String getStandardizedTime(String time) {
		
		if( time.indexOf(":") < 2 ){
			time = "0" + time;
		}
		
		time = time.replace(":", "");
		time = time.concat("00");
		
		return time;
	}
	
	/**
	 * Builds the parameters shared by both booking endpoints; the caller chooses the URL and adds
	 * card or room-type data before executing.
	 */
	private RestClient prepareBookRequest(String url, Context context, Book book)
	{
		RestClient client = new RestClient(url, context);
		
		client.addParam("hotel_id", Integer.toString(book.getHotelData().getHotel().getId()));
		
		client.addParam("channel_id", String.valueOf(channel_id));
		
		client.addParam("room_type_id", Integer.toString(book.getRoomTypeId()));
		
		client.addParam("date", book.getSelectedDate());

		// getStandardizedTime needs a non-null entry time in H:MM or HH:MM form.
		client.addParam("hour", getStandardizedTime(book.getTimeEntry()));

		client.addParam("packhour", String.valueOf(book.getDuration()));

		client.addParam("num_rooms", String.valueOf(book.getRooms()));
		
		client.addParam("currency", HotelDataController.getInstance(context).getCurrency().getCurrencyCode());
		
		// Extras are encoded as comma-separated id:amount pairs, for example "3:2,7:1"; an empty
		// list sends an empty string, and a null list omits the parameter.
		String bookingExtras = "";
		
		if( book.getSelectedExtras() != null )
		{
			for ( int i = 0; i < book.getSelectedExtras().size(); i++)
			{
				if (i > 0)
					bookingExtras += ",";
				
				bookingExtras += book.getSelectedExtras().get(i).getId() + ":" + book.getSelectedExtras().get(i).getSelectedAmount();
				// Calls setPriceExtra on the book for each extra, so building the request also
				// changes the book.
				book.setPriceExtra(book.getSelectedExtras().get(i).getPrice());
			}
			
			client.addParam("bookExtras", bookingExtras);
		}
		
		client.addParam("language", Locale.getDefault().getLanguage());

		client.addParam("gender_id", String.valueOf(book.getCustomer().getGender()));
		
		client.addParam("email", book.getCustomer().getEmail());

		client.addParam("name", book.getCustomer().getName());

		client.addParam("surname", book.getCustomer().getSurname());

		client.addParam("postal_code", book.getCustomer().getCp());
		
		// Always marks the booking as coming from a mobile client.
		client.addParam("is_mobile", "1");
		
		// Each promotion code is added only when it is non-null and non-empty.
		if( book.getCode1() != null && !book.getCode1().isEmpty() )
		{		
			client.addParam("code1", book.getCode1());
		}
		
		if( book.getCode2() != null && !book.getCode2().isEmpty() )
		{
			client.addParam("code2", book.getCode2());
		}
		
		return client;
	}
	
	public BookingConfirmation bookTPVRequest(Context context, Book book) throws Exception {
		RestClient client = prepareBookRequest(ByHoursConfig.BYHOURS_REQUEST_TPV_BOOKING_CONFIRMATION_URL, context, book);
		// obj and DATOS are added only when the selected room type has them.
		if (book.getHotelData().getRoomTypeById(book.getRoomTypeId()).getObj()!=null) {
			client.addParam("obj", book.getHotelData().getRoomTypeById(book.getRoomTypeId()).getObj());
		}
		
		if (book.getHotelData().getRoomTypeById(book.getRoomTypeId()).getDATOS()!=null) {
			client.addParam("DATOS", book.getHotelData().getRoomTypeById(book.getRoomTypeId()).getDATOS());
		}

		client.execute(RequestMethod.POST);

		checkResponseCode(client);		
					
		return JsonParser.getBookingConfirmationFromJson(client.getResponse(), context);
	}
	
	@Override
	public BookingConfirmation bookRequest(Context context, Book book) throws Exception {
		
		RestClient client = prepareBookRequest(ByHoursConfig.BYHOURS_REQUEST_BOOKING_CONFIRMATION_URL, context, book);
		
		// Card number, name, expiry month and year and CVC go in the body of the POST request.
		client.addParam("credit_card_number", book.getCustomer().getCard_number());

		client.addParam("credit_card_name", book.getCustomer().getCardName());

		client.addParam("caducity_month", book.getCustomer().getCard_exp_month());

		client.addParam("caducity_year", book.getCustomer().getCard_exp_year());
		
		client.addParam("card_cvc", book.getCustomer().getCard_cvc());

		client.execute(RequestMethod.POST);

		checkResponseCode(client);		
					
		return JsonParser.getBookingConfirmationFromJson(client.getResponse(), context);
	}
	
	@Override
	public BookingConfirmation requestFinalConfirmation(Context context, Book book) throws Exception {		
		// The reference comes from the confirmation stored in HotelDataController, so a booking
		// response must have been stored there first.
		RestClient client = new RestClient(ByHoursConfig.BYHOURS_CONFIRMATION_URL, context);
		client.addParam("reference", HotelDataController.getInstance(context).getBookingConfirmation().getReference());
		
		BookingConfirmation response = null;
		
		// Retry up to 10 times, waiting 2 seconds after each failed attempt.
    	for (int i = 0; i < 10; i++) {
    		try{    	    	
    			client.execute(RequestMethod.POST);
    			checkResponseCode(client);
    			
    			response = JsonParser.getBookingConfirmationFromJson(client.getResponse(), context);
    			return response;
    		}
    		catch(Exception e){
    		}
    		
    		// Sleeps on the calling thread, so up to ten failures block it for about 20 seconds
    		// before null is returned.
    		Thread.sleep(2000);
		}
    	return response;
	}

	private HotelData requestWSHotelDetails(Context context, SearchModel searchModel) throws Exception {
		
		String searchUrl = ByHoursConfig.BYHOURS_GET_HOTEL_DETAILS_URL;
		
		if(Locale.getDefault().getLanguage()!="es" && Locale.getDefault().getLanguage()!="ca"){
		}
						
		// Zero coordinates and zero distance keep those parameters out, so the request is made by
		// hotel id, packs, date and hour, with page and limit still added.
		RestClient client = searchClient(context, searchUrl, searchModel.getId(), 0, 0, parseHoursPackList(searchModel.getHoursPackList()), searchModel.getDate(), searchModel.getTime(), 0 );
		
		client.execute(RequestMethod.GET);
		
		checkResponseCode(client);
		
		HotelData hotelData = JsonParser.getHotelDetailsFromJson(client.getResponse(), context);
		
		// Stores the check-in hours from the details response in HotelDataController, replacing
		// those from any earlier search.
		updateCheckinHours(client.getResponse(), context, searchModel.getHoursPackList());
		return hotelData;
	}
	

	//
	// Utilities.
	///////////////////////////////////////////////////////////////////////////////////////////////

	private ArrayList<Integer> parseHoursPackList(int[] hoursPackList) {
		
		ArrayList<Integer> packs = null;
		// A null or empty array yields null rather than an empty list.
		if(hoursPackList!=null && hoursPackList.length!=0){
			packs = new ArrayList<Integer>();
			for(int i=0; i < hoursPackList.length; i++){
				packs.add(hoursPackList[i]);
			}
		}
		return packs;
	}
	
	public static int[] parseHoursPackList(ArrayList<Integer> hoursPackList) {
		int[] packs = null;
		// A null or empty list yields null, which searchClient treats as "no packhour parameter".
		if(hoursPackList!=null && hoursPackList.size()!=0){
			packs = new int[hoursPackList.size()];
			for(int i=0; i < hoursPackList.size(); i++){
				packs[i] = hoursPackList.get(i);
			}
		}
		return packs;
	}

	/**
	 * Converts each pack id to hours through GuiUtil and joins the results with commas; an empty
	 * array gives "", and a null array throws, so callers check for null first.
	 */
	public static String convertPacksToString(int[] hoursPackList) {
		
		String hours = "";
		
		for (int x = 0; x < hoursPackList.length; x++) {
			hours += Integer.toString(GuiUtil.packHoursIdToHours(hoursPackList[x]));
			if(x != hoursPackList.length - 1){
				hours += ",";
			}
		}
		return hours;
	}

	/**
	 * Parses check-in hours for the given packs from a search or details response and replaces the
	 * ones held by HotelDataController.
	 */
	private void updateCheckinHours(String response, Context context, ArrayList<Integer> hoursPackList) throws JSONException {
		
		CheckinHours checkinHours = JsonParser.getCheckinHoursFromJson(response, context, hoursPackList);
		
		// Obtenemos el controlador de datos.
		HotelDataController controller = HotelDataController.getInstance(context);

		// Seteamos los horarios de disponibilidad de entrada.
		controller.setCheckinHours(checkinHours);
	}

	public static int getChannel_id() {
		return channel_id;
	}

	/**
	 * Changes the channel for every later search and booking request, whichever instance builds
	 * it.
	 */
	public static void setChannel_id(int channel_id) {
		WSController.channel_id = channel_id;
	}
}
