package com.velnovan.byhours.ws;

import com.velnovan.byhours.exceptions.BookingException;
import com.velnovan.byhours.http.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the web-service controllers; the subclass implements every IWSController operation.
 */
public abstract class WSControllerBase implements IWSController {

	public WSControllerBase() {
	}

	/**
	 * A status outside 2xx throws BookingException with the server's "errorCode" or "error" text
	 * when the body carries one, else with the status, as the booking screens show it.
	 */
	protected void checkResponseCode(RestClient client) throws BookingException {
		int code = client.getResponseCode();
		// Only 2xx passes; a 3xx such as 304 throws too.
		if (code < 200 || code >= 300) {
			String message = "HTTP " + code;
			try {
				JSONObject json = new JSONObject(client.getResponse());
				// "errorCode" wins over "error". A JSON body with neither keeps the status text,
				// for example "HTTP 500".
				message = json.optString("errorCode", json.optString("error", message));
			} catch (JSONException e) {
				// not JSON: the status stays
			}
			throw new BookingException(message);
		}
	}
}
