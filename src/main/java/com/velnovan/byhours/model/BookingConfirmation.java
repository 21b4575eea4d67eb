package com.velnovan.byhours.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A booking accepted by the server: its reference (the localizer shown to the user and used to
 * find or cancel the booking) and the extras booked with it.
 */
public class BookingConfirmation {

    private String reference;
    private ArrayList<ExtraBook> extraBookList;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public ArrayList<ExtraBook> getExtraBookList() {
        return extraBookList;
    }

    public void setExtraBookList(ArrayList<ExtraBook> extraBookList) {
        this.extraBookList = extraBookList;
    }

    /**
     * Reads "Book"."reference" and the optional "ExtraBook" array of the response object, for
     * example {"Book":{"reference":"BH1234"},"ExtraBook":[{"id":1,"quantity":2,"price":"5",
     * "iva":"21","Extra":{...}}]}. Returns null, after logging, when the reference is missing.
     */
    public static BookingConfirmation createFromJson(JSONObject response, Context context) {
        // Any JSONException discards the whole confirmation, not just the failing part.
        BookingConfirmation bookingConfirmation = null;
        try {
            bookingConfirmation = new BookingConfirmation();
            // A missing "Book" object or "reference" throws here, so the method returns null.
            bookingConfirmation.setReference(response.getJSONObject("Book").getString("reference"));

            ArrayList<ExtraBook> extraBooks = new ArrayList<ExtraBook>();
            // "ExtraBook" is optional; without it the list is empty, never null.
            if (response.has("ExtraBook")) {
                JSONArray extraBookArray = response.getJSONArray("ExtraBook");
                for (int i = 0; i < extraBookArray.length(); i++) {
                    // A non-object element makes getJSONObject throw, which discards the
                    // confirmation.
                    extraBooks.add(ExtraBook.createFromJson(extraBookArray.getJSONObject(i), context));
                }
            }
            bookingConfirmation.setExtraBookList(extraBooks);
        } catch (JSONException e) {
            e.printStackTrace();
            bookingConfirmation = null;
        }
        return bookingConfirmation;
    }
}
