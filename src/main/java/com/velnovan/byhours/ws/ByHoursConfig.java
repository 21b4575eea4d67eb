/*
 * Collects the endpoint addresses and the flags used by the web-service layer, all built from one
 * host string when the class loads. The language variant of the host, with "/es" appended, is used
 * for search, hotel details, cancellation policy and nearby-hotel URLs. Booking, promotion codes,
 * confirmation, cancellation and the version check use the plain host, and the autocomplete list
 * comes from a separate static host over http.
 */
package com.velnovan.byhours.ws;

public class ByHoursConfig {

	public static final boolean DEBUG = false;

	public static final String BYHOURS_URL = "api.hourly-stays.example";

	public static String getByhoursUrl() {return BYHOURS_URL;}
	/**
	 * A true flag returns the host followed by "/es", and false returns the bare host; the
	 * no-argument overload is the same as passing false.
	 */
	public static String getByhoursUrl(boolean language) {
		return language?getByhoursUrl() + "/es":getByhoursUrl();
	}

	public static final String BYHOURS_SEARCH_URL = "https://"+getByhoursUrl(true)+"/search.json";
	public static final String BYHOURS_GET_HOTEL_DETAILS_URL = BYHOURS_SEARCH_URL;
	public static final String BYHOURS_CANCEL_BOOK_URL = "https://"+getByhoursUrl()+"/books/*.json";
	public static final String BYHOURS_VERIFY_COD_PROMO_URL = "https://"+getByhoursUrl()+"/codes/calculate-promotion-price.json";
	public static final String BYHOURS_REQUEST_BOOKING_CONFIRMATION_URL = "https://"+getByhoursUrl(false)+"/books.json";
	public static final String BYHOURS_REQUEST_TPV_BOOKING_CONFIRMATION_URL = "https://"+getByhoursUrl(false)+"/books/tpv.json";
	public static final String BYHOURS_CONFIRMATION_URL =  "https://"+getByhoursUrl(false)+"/books/getActiveBookByInternalReference.json";
	public static final String BYHOURS_AUTO_COMPLETE_LIST_URL = "http://static.hourly-stays.example/*";
	public static final String BYHOURS_GET_HOTEL_CANCELATION_POLICY = "https://"+getByhoursUrl(true)+"/hotels/cancel_policy.json";
	public static final String BYHOURS_FIND_HOTELS_NEARBY_URL = "https://"+getByhoursUrl(true)+"/searches/hotels_nearby.json";
	public static final String BYHOURS_VERSION_CHECK_URL = "https://"+getByhoursUrl(false)+"/version.json?app=android";

	public static final String ZOOZ_ID =  "YOUR_ZOOZ_APP_ID";
}
