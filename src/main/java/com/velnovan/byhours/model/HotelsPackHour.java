/*
 * Describes one pack offered for a room: its numeric pack code, its price and its optional
 * restricted hours. createFromJson takes the pack code from the enclosing JSON key and takes the
 * price and restrictions from the pack object. Hotel and RoomType call it for each entry of a
 * PackHours object.
 */
package com.velnovan.byhours.model;

import com.velnovan.byhours.gui.utils.GuiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelsPackHour {

    /**
     * Pack codes 1 to 6, each named by a duration.
     */
    public static final int THREE_HOURS = 1;
    public static final int SIX_HOURS = 2;
    public static final int TWELVE_HOURS = 3;
    public static final int TWENTY_FOUR_HOURS = 4;
    public static final int THIRTY_SIX_HOURS = 5;
    public static final int FOURTY_EIGHT_HOURS = 6;

    private int id;
    private int pack_hour_id;
    private float price;
    private String mob_price;
    private int pack_id;
    private ArrayList<RestrictedHour> restrictedHours;
    private HashMap<String, Integer> hashHours;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Both pack getters return the stored code passed through GuiUtil.getPackIdByHour, not the raw
     * value; toString returns the raw pack_hour_id.
     */
    public int getPack_hour_id() {
        return GuiUtil.getPackIdByHour(pack_hour_id);
    }

    public void setPack_hour_id(int pack_hour_id) {
        this.pack_hour_id = pack_hour_id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getMob_price() {
        return mob_price;
    }

    public void setMob_price(String mob_price) {
        this.mob_price = mob_price;
    }

    public int getPack_id() {
        return GuiUtil.getPackIdByHour(pack_id);
    }

    public void setPack_id(int pack_id) {
        this.pack_id = pack_id;
    }

    public ArrayList<RestrictedHour> getRestrictedHours() {
        return restrictedHours;
    }

    public void setRestrictedHours(ArrayList<RestrictedHour> restrictedHours) {
        this.restrictedHours = restrictedHours;
    }

    public HashMap<String, Integer> getHashHours() {
        return hashHours;
    }

    public void setHashHours(HashMap<String, Integer> Hours) {
        this.hashHours = Hours;
    }

    public HotelsPackHour() {}

    /**
     * The JSON key is used for id, pack_hour_id and pack_id alike. The price is kept twice:
     * mob_price holds the raw string and price holds its float, which Hotel compares to pick the
     * cheapest pack.
     */
    public static HotelsPackHour createFromJson(int packhourid, JSONObject pack) throws JSONException {
        HotelsPackHour packhour = new HotelsPackHour();
        packhour.setId(packhourid);
        packhour.setPack_hour_id(packhourid);
        packhour.setPack_id(packhourid);
        packhour.setMob_price(pack.getString("price"));
        packhour.setPrice(Float.parseFloat(pack.getString("price")));
        // Without a "RestrictedHour" key, restrictedHours stays null. The TypeToken carries the
        // generic element type to Gson, so the array becomes RestrictedHour objects. hashHours is
        // never set here.
        if (pack.has("RestrictedHour")) {
            packhour.setRestrictedHours(new Gson().<ArrayList<RestrictedHour>>fromJson(pack.getJSONArray("RestrictedHour").toString(),
                    new TypeToken<ArrayList<RestrictedHour>>() {}.getType()));
        }
        return packhour;


    }

    @Override
    public String toString() {
        return Integer.toString(pack_hour_id);
    }
}
