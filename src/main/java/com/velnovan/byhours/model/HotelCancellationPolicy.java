package com.velnovan.byhours.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cancellation policy of a TPV hotel's room, as the text the server writes for the user.
 */
public class HotelCancellationPolicy {

    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Reads the "cancel_policy" text of the response object, for example
     * {"cancel_policy":"Free cancellation up to 24 hours before check-in"}. Returns null, after
     * logging, when it is missing, so the screen keeps its default text.
     */
    public static HotelCancellationPolicy createFromJson(JSONObject response, Context context) {
        HotelCancellationPolicy policy = null;
        try {
            policy = new HotelCancellationPolicy();
            // getString throws JSONException when "cancel_policy" is absent. A null response
            // object throws NullPointerException instead, which the catch does not take.
            policy.setResponse(response.getString("cancel_policy"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Drops the object built before the throw, so callers never get a policy with a null
            // response.
            policy = null;
        }
        return policy;
    }
}
