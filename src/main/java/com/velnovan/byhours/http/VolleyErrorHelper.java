package com.velnovan.byhours.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Returns appropriate message which is to be displayed to the user against the
 * specified error object.
 */
public class VolleyErrorHelper {

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock
     * message or to show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        // Every path below assigns message again, so this empty value is never what gets returned.
        String message = "";
        VolleyError error = (VolleyError) err;
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            switch (response.statusCode) {
            case 404:
            case 422:
            // Only these statuses are read as a JSON map; any other status with a response gives
            // "SERVER DOWN".
            case 401:
                try {
                    // Server might return error like this { "error": "Some error occured" }
                    // Use "Gson" to parse the result
                    Map<String, String> result = new Gson().fromJson(new String(response.data),
                            new TypeToken<Map<String, String>>() {
                            }.getType());

                    if (result != null && result.containsKey("error")) {
                        message = result.get("error");
                        // Leaves the switch at once, so an "error" entry from the server wins over
                        // the exception message.
                        break;
                    }

                } catch (Exception e) {
                	e.printStackTrace();
                }
                // Reached when parsing fails, the map is null or it has no "error" key; the
                // message may be null.
                message = error.getMessage();
                break;
            default:
                message = "SERVER DOWN";
                break;
            }
        } else {
        	// No response at all, such as an AuthFailureError raised before any request went out.
        	message = "ERROR";
        }
        return message;
    }

    public static String getMessage(Object error, Context context) {
        // Checked first so a timeout reads "SERVER DOWN" whatever else the error is;
        // NoConnectionError is also a NetworkError.
        if (error instanceof TimeoutError) {
            return "SERVER DOWN";
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return "NO INTERNET";
        }
        return "ERROR";
    }

}
