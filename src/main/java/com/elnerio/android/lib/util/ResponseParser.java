/*
 * Checks the server's envelope: an error status throws ApiException, and otherwise the inner
 * object is returned.
 */
package com.elnerio.android.lib.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server answers {"responseStatus": 0, "responseObject": {...}}; any other status is an error
 * whose responseObject carries errorMessage.
 */
public final class ResponseParser {
    public static JSONObject parse(JSONObject response) throws ApiException, JSONException {
        if (response == null) {
            throw new ApiException("Empty response from the payment server");
        }
        JSONObject payload = response.optJSONObject("responseObject");
        // A missing responseStatus throws JSONException. A status of 3 with no errorMessage gives
        // the message "Payment server error 3".
        if (response.getInt("responseStatus") != 0) {
            String message = payload == null ? null : payload.optString("errorMessage", null);
            throw new ApiException(message != null ? message : "Payment server error " + response.getInt("responseStatus"));
        }
        // On success with no responseObject, an empty object comes back, never null.
        return payload != null ? payload : new JSONObject();
    }
}
