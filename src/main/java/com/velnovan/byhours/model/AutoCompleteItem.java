package com.velnovan.byhours.model;

/**
 * One destination of the autocomplete list, read by Gson from the "Hotels" and "Cities" entries
 * (keys id, label, category, latitude, longitude, distance); type is set after parsing, 1 for a
 * hotel and 0 for a city. A distance above 0 makes the search go by position within that radius.
 */
public class AutoCompleteItem {

    /**
     * Gson fills the fields by name, so they must keep the JSON key names.
     */
    private int id;
    private String label;
    private String category;
    private double latitude;
    private double longitude;
    /**
     * There is no setter; the value comes only from the JSON and stays 0 otherwise.
     */
    private double distance;
    /**
     * This field is not in the JSON, so it stays 0, a city, until setType is called.
     */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
