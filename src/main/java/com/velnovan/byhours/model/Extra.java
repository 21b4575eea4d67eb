/*
 * Models a hotel extra and builds it from a JSON object. createFromJson reads the required keys
 * and turns the use_amount boolean and the global_extra_id string into 0 or 1. It treats the two
 * image__ keys as optional, with an empty-string default. A JSONException is printed and
 * swallowed, so the caller gets null, and ExtraBook.createFromJson checks for that null.
 */
package com.velnovan.byhours.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Extra {

    /**
     * Fixed extra ids; createFromJson does not read them, and nothing here compares id with them.
     */
    public static final int PARKING = 2;
    public static final int DESAYUNO = 4;
    public static final int WIFI = 5;
    public static final int CUNA = 9;
    public static final int HORA = 16;
    public static final int TAXI = 15;

    private int id;
    private String name;
    private String appdesc;
    private String description;
    /**
     * 1 when the JSON use_amount flag was true, else 0.
     */
    private int use_amount;
    private float price;
    private String image;
    private int hotel_id;
    private String image__hotel_detail;
    private String image__book_process;
    /**
     * Holds a 0 or 1 flag from createFromJson, not the raw JSON value.
     */
    private int global_extra_id;
    /**
     * Set only through its setter; createFromJson leaves it at 0.
     */
    private int selectedAmount;

    /**
     * Leaves global_extra_id and selectedAmount at 0; createFromJson sets the first one
     * afterwards.
     */
    public Extra(int id, String name, String appdesc, String description, int use_amount, float price, String image, int hotel_id, String image__hotel_detail, String image__book_process) {
        this.id = id;
        this.name = name;
        this.appdesc = appdesc;
        this.description = description;
        this.use_amount = use_amount;
        this.price = price;
        this.image = image;
        this.hotel_id = hotel_id;
        this.image__hotel_detail = image__hotel_detail;
        this.image__book_process = image__book_process;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppdesc() {
        return appdesc;
    }

    public void setAppdesc(String appdesc) {
        this.appdesc = appdesc;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUse_amount() {
        return use_amount;
    }

    public void setUse_amount(int use_amount) {
        this.use_amount = use_amount;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getHotel_id() {
        return hotel_id;
    }

    public void setHotel_id(int hotel_id) {
        this.hotel_id = hotel_id;
    }

    public String getImage__hotel_detail() {
        return image__hotel_detail;
    }

    public void setImage__hotel_detail(String image__hotel_detail) {
        this.image__hotel_detail = image__hotel_detail;
    }

    public String getImage__book_process() {
        return image__book_process;
    }

    public void setImage__book_process(String image__book_process) {
        this.image__book_process = image__book_process;
    }

    public int getGlobal_extra_id() {
        return global_extra_id;
    }

    public void setGlobal_extra_id(int global_extra_id) {
        this.global_extra_id = global_extra_id;
    }

    public int getSelectedAmount() {
        return selectedAmount;
    }

    public void setSelectedAmount(int selectedAmount) {
        this.selectedAmount = selectedAmount;
    }

    public static Extra createFromJson(JSONObject object) {
        Extra extra = null;
        try {

            // Each required read throws JSONException when its key is missing. For getInt and
            // getBoolean it also throws when the value cannot be converted. Either way the parse
            // ends with a null result.
            int id = object.getInt("id");
            String name = (object.getString("ExtraName"));
            String description = (object.getString("ExtraDescription"));
            String appdesc = (object.getString("ExtraShortDescription"));
            boolean use_amount = object.getBoolean("use_amount");
            int use_amountInt = 0;
            if (use_amount) {
                use_amountInt = 1;
            }
            // Unlike Code, commas are not replaced here, so "12,50" makes Float.valueOf throw
            // NumberFormatException, which the JSONException handler does not catch.
            float price = Float.valueOf(object.getString("price"));
            String image = (object.getString("image"));
            int global_extra_int = 0;
            // An empty string gives 0. Otherwise Boolean.valueOf yields true only for "true" in
            // any letter case, so a numeric text such as "7" also gives 0.
            if (!object.getString("global_extra_id").isEmpty()) {
                if (Boolean.valueOf(object.getString("global_extra_id"))) {
                    global_extra_int = 1;
                }
            }

            int hotel_id = object.getInt("hotel_id");

            // A missing key and an empty value both give "", so these two keys never cause a
            // JSONException.
            String image_hotel_detail = "";
            if (!object.has("image__hotel_detail")) {
                image_hotel_detail = "";
            } else {
                image_hotel_detail = object.getString("image__hotel_detail");
                if (image_hotel_detail.isEmpty()) {
                    image_hotel_detail = "";
                }
            }
            String image_book_process = "";
            if (!object.has("image__book_process")) {
                image_book_process = "";
            } else {
                image_book_process = object.getString("image__book_process");
                if (image_book_process.isEmpty()) {
                    image_book_process = "";
                }
            }
            // The Extra is built only after every read succeeds, so an error above returns null
            // rather than a half-filled object.
            extra = new Extra(id, name, appdesc, description, use_amountInt, price, image, hotel_id, image_hotel_detail, image_book_process);
            extra.setGlobal_extra_id(global_extra_int);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extra;
    }

}
