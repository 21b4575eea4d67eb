/*
 * Holds a search id and a distance, built from JSON by createFromJson.
 */
package com.velnovan.byhours.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelSearch {

    private int search_id;
    private float distance;

    public HotelSearch(int search_id, float distance) {
        super();
        this.search_id = search_id;
        this.distance = distance;
    }

    public int getSearch_id() {
        return search_id;
    }

    public void setSearch_id(int search_id) {
        this.search_id = search_id;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }


    /**
     * search_id is always 0 here. distance is 0 when the "distance" key is absent or JSON null;
     * otherwise its string is parsed, so "1.5" gives 1.5f.
     */
    public static HotelSearch createFromJson(JSONObject source) throws JSONException {
        float distance = 0;
        if(!source.isNull("distance"))
            distance = Float.parseFloat(source.getString("distance"));

        return new HotelSearch(0, distance);
    }
}
