/*
 * Turns a JSON object with a nested "price" object into a Code. newPrice becomes the price, and
 * the discount string is split into a numeric amount and a type suffix. A percent sign marks the
 * split when present; otherwise the first ASCII letter or currency symbol does. Commas in both
 * numbers are read as decimal points.
 */
package com.velnovan.byhours.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Code {
    private float discount;
    private float price;
    private String discountType;

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    /**
     * Only unaccented ASCII letters; together with the currency-symbol test, these decide where
     * the amount ends in a discount without a percent sign.
     */
    static  final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Returns a Code; a missing JSON key throws JSONException. A bad number throws
     * NumberFormatException, which is not caught.
     */
    public static Code createFromJson(JSONObject object, Context context) throws JSONException {
        Code code = null;
        try {
            code = new Code();
            JSONObject priceObject = object.getJSONObject("price");

            // Replacing commas lets "12,50" parse as 12.5.
            float precio = Float.parseFloat(priceObject.getString("newPrice").replaceAll(",", "."));
            code.setPrice(precio);

            String basicinfo = priceObject.getString("discount");
            boolean encontrado=true;

            int i=0;
            String percentage = "%";

            if(basicinfo.contains(percentage)){
                int position = basicinfo.indexOf("%");
                float discount = Float.valueOf(basicinfo.substring(0, position).replaceAll(",", "."));
                code.setDiscount(discount);
                // The type keeps the percent sign and anything after it, so "15,5% off" gives
                // discount 15.5 and type "% off".
                String discountType = basicinfo.substring(position, basicinfo.length());
                code.setDiscountType(discountType);
            }else {

                // The discount type starts at the first letter or currency sign; everything before
                // it is the amount
                while (i < basicinfo.length() && encontrado) {
                    String letra = basicinfo.substring(i, i + 1);
                    if (LETTERS.contains(letra) || Character.getType(letra.charAt(0)) == Character.CURRENCY_SYMBOL) {
                        encontrado = false;
                        String discountType = basicinfo.substring(i, basicinfo.length());
                        code.setDiscountType(discountType);
                    } else {
                        i++;
                    }
                }
                // If no letter or currency sign appears, i reaches the length, the whole string is
                // the amount and discountType stays null. A string that starts with a letter
                // leaves an empty amount, which Float.valueOf cannot parse.
                float discount = Float.valueOf(basicinfo.substring(0, i).replaceAll(",", "."));
                code.setDiscount(discount);
            }

        } catch (JSONException e) {
            throw e;
        }

        return code;
    }
}
