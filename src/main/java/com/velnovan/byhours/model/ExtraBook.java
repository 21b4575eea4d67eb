/*
 * Builds one booked-extra line from JSON. Quantity times unit price gives total_price, and a
 * positive iva percentage gives a taxed total beside the untaxed one. Name and image come from the
 * nested "Extra" object through Extra.createFromJson. A JSONException is printed and swallowed;
 * because the ExtraBook is created first, the caller then gets a partly filled object rather than
 * null.
 */
package com.velnovan.byhours.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraBook {
    private int id;
    private String name;
    private String image__book_process;
    private float price;
    private float total_price;
    private float total_price_iva;
    private float total_price_no_iva;
    private int global_extra_id;
    /**
     * The quantity exactly as read, even when it is 0 or negative.
     */
    private int cantidad;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage__book_process() {
        return image__book_process;
    }

    public void setImage__book_process(String image__book_process) {
        this.image__book_process = image__book_process;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getGlobal_extra_id() {
        return global_extra_id;
    }

    public void setGlobal_extra_id(int global_extra_id) {
        this.global_extra_id = global_extra_id;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getTotal_price() {
        return total_price;
    }

    public void setTotal_price(float total_price) {
        this.total_price = total_price;
    }

    public float getTotal_price_iva() {
        return total_price_iva;
    }

    public void setTotal_price_iva(float total_price_iva) {
        this.total_price_iva = total_price_iva;
    }

    public float getTotal_price_no_iva() {
        return total_price_no_iva;
    }

    public void setTotal_price_no_iva(float total_price_no_iva) {
        this.total_price_no_iva = total_price_no_iva;
    }

    public static ExtraBook createFromJson(JSONObject object, Context context) {
        ExtraBook extraBook = null;
        try {
            extraBook = new ExtraBook();
            int quantity = object.getInt("quantity");
            float price = Float.valueOf(object.getString("price"));
            float total_price;
            // A quantity of 1 or less, including 0 or a negative, keeps the unit price: quantity 3
            // at price 10 gives 30, and quantity 0 gives 10.
            if (quantity > 1) {
                total_price = price * quantity;
            } else {
                total_price = price;
            }
            float iva = Float.valueOf(object.getString("iva"));
            float total_price_iva;
            float total_price_no_iva;
            // Example: total 30 with iva 21 gives 30 + 630 / 100 = 36.3 taxed and 30 untaxed. An
            // iva of 0 or below leaves both equal to the total.
            if (iva > 0) {
                total_price_iva = total_price + ((total_price * iva) / 100);
                total_price_no_iva = total_price;
            } else {
                total_price_iva = total_price;
                total_price_no_iva = total_price;
            }

            // Set before the nested Extra is parsed, so a missing "Extra" key leaves an ExtraBook
            // with an id but zero prices.
            extraBook.setId(object.getInt("id"));

            // Extra.createFromJson returns null on a JSON error; the line then keeps no name or
            // image.
            Extra extra = Extra.createFromJson(object.getJSONObject("Extra"));

            if (extra != null) {
                extraBook.setName(extra.getName());
                extraBook.setImage__book_process(extra.getImage__book_process());
            }
            // These setters run last, so any JSON error above leaves the quantity and every price
            // at 0.
            extraBook.setCantidad(quantity);
            extraBook.setPrice(price);
            extraBook.setTotal_price(total_price);
            extraBook.setTotal_price_iva(total_price_iva);
            extraBook.setTotal_price_no_iva(total_price_no_iva);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraBook;
    }
}
