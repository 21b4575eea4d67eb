package com.velnovan.byhours.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hotel service; its id (1 to 12) chooses the icon and is what the services filter compares.
 */
public class Service {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Throws JSONException when "id" is absent or not a number.
     */
    public static Service createFromJson(JSONObject serviceJSON) throws JSONException {
        // Only "id" is read and other keys are ignored. An id outside 1 to 12 is kept as given.
        Service service = new Service();
        service.setId(serviceJSON.getInt("id"));
        return service;
    }
}
