/*
 * Carries one image record: its id, base name, a highlighted flag, the owning hotel id and several
 * alternative name variants, plus an optional Bitmap attached after loading. createFromJson builds
 * it from a JSON object, and RoomType uses it for each entry of RoomImages. The variant fields are
 * optional in the JSON and stay null when absent. hotelListThumb is never read from JSON; it is
 * only set through its setter.
 */
package com.velnovan.byhours.model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class Image {

    private int id;
    private String name;
    /**
     * Either 0 or 1 as set by createFromJson; it is 1 only when "featured" is true.
     */
    private int highlighted;
    private int hotel_id;
    private String name__thumb;
    private String name__thumb_hotel;
    private String name__lightbox;
    private String name__cerca;
    private String name__highlighted;
    private String name__book_proces;
    /**
     * Decoded picture for the hotel list; it holds nothing until setHotelListThumb is called.
     */
    private Bitmap hotelListThumb;

    public Image(int id, String name, int highlighted, int hotel_id,
                 String name__thumb, String name__thumb_hotel, String name__lightbox,
                 String name__cerca, String name__highlighted, String name__book_proces) {

        this.id = id;
        this.name = name;
        this.highlighted = highlighted;
        this.hotel_id = hotel_id;
        this.name__thumb = name__thumb;
        this.name__thumb_hotel = name__thumb_hotel;
        this.name__lightbox = name__lightbox;
        this.name__cerca = name__cerca;
        this.name__highlighted = name__highlighted;
        this.name__book_proces = name__book_proces;
    }

    /**
     * Used by createFromJson, which fills the fields through setters.
     */
    public Image(){}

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

    public int getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(int highlighted) {
        this.highlighted = highlighted;
    }

    public int getHotel_id() {
        return hotel_id;
    }

    public void setHotel_id(int hotel_id) {
        this.hotel_id = hotel_id;
    }

    public String getName__thumb() {
        return name__thumb;
    }

    public void setName__thumb(String name__thumb) {
        this.name__thumb = name__thumb;
    }

    public String getName__thumb_hotel() {
        return name__thumb_hotel;
    }

    public void setName__thumb_hotel(String name__thumb_hotel) {
        this.name__thumb_hotel = name__thumb_hotel;
    }

    public String getName__lightbox() {
        return name__lightbox;
    }

    public void setName__lightbox(String name__lightbox) {
        this.name__lightbox = name__lightbox;
    }

    public String getName__cerca() {
        return name__cerca;
    }

    public void setName__cerca(String name__cerca) {
        this.name__cerca = name__cerca;
    }

    public String getName__highlighted() {
        return name__highlighted;
    }

    public void setName__highlighted(String name__highlighted) {
        this.name__highlighted = name__highlighted;
    }

    public String getName__book_proces() {
        return name__book_proces;
    }

    public void setName__book_proces(String name__book_proces) {
        this.name__book_proces = name__book_proces;
    }

    public Bitmap getHotelListThumb() {
        return hotelListThumb;
    }

    public void setHotelListThumb(Bitmap hotelListThumb) {
        this.hotelListThumb = hotelListThumb;
    }

    public static Image createFromJson(JSONObject obj) throws JSONException {
        Image img = new Image();
        img.setId(obj.getInt("id"));
        img.setName(obj.getString("name"));
        // Defaults to 0, so a missing or null "featured" leaves the image not highlighted.
        img.setHighlighted(0);
        // org.json returns "null" from getString for a JSON null, so this string test skips null
        // values before getBoolean, which would throw on them. getBoolean accepts true or false,
        // or the strings "true" and "false" in any case. Example: "featured": "TRUE" gives 1, and
        // "featured": null gives 0.
        if (obj.has("featured") && !"null".equals(obj.getString("featured"))) {
            if (obj.getBoolean("featured") == true) {
                img.setHighlighted(1);
            }
        }

        // id, name and hotel_id are required, so a missing one throws JSONException; the name
        // variants below are read only when present.
        img.setHotel_id(obj.getInt("hotel_id"));
        if (obj.has("name__thumb"))
            img.setName__thumb(obj.getString("name__thumb"));

        if (obj.has("name__thumb_hotel"))
            img.setName__thumb_hotel(obj.getString("name__thumb_hotel"));

        if (obj.has("name__lightbox"))
            img.setName__lightbox(obj.getString("name__lightbox"));

        if (obj.has("name__cerca"))
            img.setName__cerca(obj.getString("name__cerca"));

        if (obj.has("name__highlighted"))
            img.setName__highlighted(obj.getString("name__highlighted"));

        if (obj.has("name__book_proces"))
            img.setName__book_proces(obj.getString("name__book_proces"));

        return img;
    }
}
