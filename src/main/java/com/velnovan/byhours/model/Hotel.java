/*
 * Holds one hotel's descriptive data and builds it from the server's JSON. createFromJson maps
 * JSON keys onto the constructor and then sets tpv. getAllAvailablePacks walks every room type's
 * PackHours object and reduces the packs to one HotelsPackHour per pack id, the lowest-priced one,
 * through a HashMap keyed by the pack id string. cancelationPolicy is set neither by the
 * constructor nor by createFromJson, so it stays null until setCancelationPolicy is called.
 */
package com.velnovan.byhours.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Hotel {

    private int id;
    private String name;
    /**
     * Filled from the JSON key "slug" by createFromJson.
     */
    private String url_nice;
    private String street;
    private String description;
    private String description_short;
    /**
     * Latitude and longitude arrive as JSON strings and are parsed with Float.parseFloat, so a
     * non-numeric string throws NumberFormatException rather than JSONException.
     */
    private float lat;
    private float longitude;
    private String city;
    private String region;
    private int transfer;
    /**
     * Not a constructor argument; createFromJson sets it from the boolean "tpv" key after
     * construction.
     */
    private boolean tpv;
    private String cancelationPolicy;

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

    public String getUrl_nice() {
        return url_nice;
    }

    public void setUrl_nice(String url_nice) {
        this.url_nice = url_nice;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShort_description() {
        return description_short;
    }

    public void setShort_description(String short_description) {
        this.description_short = short_description;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getTransfer() {
        return transfer;
    }

    public void setTransfer(int transfer) {
        this.transfer = transfer;
    }

    /**
     * Takes every field except tpv and cancelationPolicy, which keep their defaults of false and
     * null until their setters run.
     */
    public Hotel(int id, String name, String url_nice, String street, String description, String short_description, float lat, float longitude, String city, String region, int transfer) {
        this.id = id;
        this.name = name;
        this.url_nice = url_nice;
        this.street = street;
        this.description = description;
        this.description_short = short_description;
        this.lat = lat;
        this.longitude = longitude;
        this.city = city;
        this.region = region;
        this.transfer = transfer;
    }

    public boolean isTpv() {
        return tpv;
    }

    public void setTpv(boolean tpv) {
        this.tpv = tpv;
    }

    public String getCancelationPolicy() {
        return cancelationPolicy;
    }

    public void setCancelationPolicy(String cancelationPolicy) {
        this.cancelationPolicy = cancelationPolicy;
    }


    /**
     * Every key read here is required: getInt, getString and getBoolean throw JSONException when a
     * key is absent, so no partly filled hotel is returned. street is filled from "address",
     * url_nice from "slug" and description_short from "short_description".
     */
    public static Hotel createFromJson(JSONObject hotelJSon) throws JSONException
    {
        Hotel hotel = new Hotel(hotelJSon.getInt("id"),
                hotelJSon.getString("name"),
                hotelJSon.getString("slug"),
                hotelJSon.getString("address"),
                hotelJSon.getString("description"),
                hotelJSon.getString("short_description"),
                Float.parseFloat(hotelJSon.getString("latitude")),
                Float.parseFloat(hotelJSon.getString("longitude")),
                hotelJSon.getString("address"),
                hotelJSon.getString("region"),
                hotelJSon.getInt("transfer"));
        hotel.setTpv(hotelJSon.getBoolean("tpv"));
        return hotel;
    }

    // Collects, for every pack id, the cheapest pack across all room types.
    public static ArrayList<HotelsPackHour> getAllAvailablePacks(JSONObject remoteRoomTypes, JSONObject remoteCheckinAvailability )
    {
        ArrayList<HotelsPackHour> hotelsPackHour=new ArrayList<HotelsPackHour>();
        Iterator<String> iter = remoteRoomTypes.keys();
        HashMap<String, HotelsPackHour>currentPack= new HashMap<String, HotelsPackHour>();


        while(iter.hasNext())
        {
            String key=iter.next();

            // If a room lacks PackHours or a pack fails to parse, the exception ends that room's
            // loop. Packs it already merged stay in the map, and the next room type is still
            // processed.
            try {
                JSONObject currentRoom= remoteRoomTypes.getJSONObject(key);
                JSONObject packHours= currentRoom.getJSONObject("PackHours");

                Iterator<String> keys = packHours.keys();
                while(keys.hasNext())
                {
                    String id=keys.next();

                    // The first pack seen for an id is stored as is, and later ones replace it
                    // only when strictly cheaper, so on equal prices the earlier room type wins.
                    // Example: room A offers pack "2" at 30 and room B offers it at 25, so the map
                    // ends up holding B's pack at 25.
                    if(currentPack.containsKey(id))
                    {
                        HotelsPackHour packHour=HotelsPackHour.createFromJson(Integer.parseInt(id), packHours.getJSONObject(id));
                        if( packHour.getPrice()<currentPack.get(id).getPrice() )
                        {
                            currentPack.put(id, packHour);
                        }

                    }
                    else
                        currentPack.put(id, HotelsPackHour.createFromJson(Integer.parseInt(id), packHours.getJSONObject(id)));
                }

            } catch (JSONException e) {

            }

        }
        // Output order follows HashMap iteration, so it is neither by pack id nor by price.
        Iterator<Map.Entry<String, HotelsPackHour>> ite = currentPack.entrySet().iterator();
        while(ite.hasNext() ) {
            Map.Entry<String,HotelsPackHour> pairs = ite.next();
            hotelsPackHour.add(pairs.getValue());
        }
        return hotelsPackHour;
    }

}
