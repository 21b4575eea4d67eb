/*
 * Models a hotel's room type with its packs and images, and builds a list of them from a JSON
 * object keyed by room. createFromJson reads each room's RoomInfo, the optional obj and DATOS
 * strings, its PackHours through HotelsPackHour.createFromJson and its RoomImages through
 * Image.createFromJson. compareTo orders room types by ascending id, so a list of them can be
 * sorted with Collections.sort.
 */
package com.velnovan.byhours.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomType implements Comparable<RoomType>{

    private int id;
    private int hotel_id;
    private String name;
    private String description;
    private ArrayList<Image> images;
    private ArrayList<HotelsPackHour> hotelsPackHour;
    private String obj;
    private String DATOS;


    public RoomType(int id, int hotel_id, String name, String description, ArrayList<Image> images, ArrayList<HotelsPackHour> hotelsPackHour) {
        this.id = id;
        this.hotel_id = hotel_id;
        this.name = name;
        this.description = description;
        this.images = images;
        this.hotelsPackHour = hotelsPackHour;
    }

    public RoomType(int id, int hotel_id, String name, String description, ArrayList<Image> images, ArrayList<HotelsPackHour> hotelsPackHour, String obj, String DATOS){
        this.id = id;
        this.hotel_id = hotel_id;
        this.name = name;
        this.description = description;
        this.images = images;
        this.hotelsPackHour = hotelsPackHour;
        this.obj = obj;
        this.DATOS = DATOS;
    }

    /**
     * Private so that only createFromJson builds a room type field by field.
     */
    private RoomType(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHotel_id() {
        return hotel_id;
    }

    public void setHotel_id(int hotel_id) {
        this.hotel_id = hotel_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImage(ArrayList<Image> images) {
        this.images = images;
    }

    public ArrayList<HotelsPackHour> getHotelPackHour() {
        return hotelsPackHour;
    }

    public void setHotelPackHour(ArrayList<HotelsPackHour> hotelPackHour) {
        this.hotelsPackHour = hotelPackHour;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getDATOS() {
        return DATOS;
    }

    public void setDATOS(String dATOS) {
        this.DATOS = dATOS;
    }

    /**
     * Returns an empty list when the object has no keys. Room order follows the keys' iteration
     * order.
     */
    public static ArrayList<RoomType> createFromJson(JSONObject remoteRoomTypes) throws JSONException {
        ArrayList<RoomType> roomTypes =new ArrayList<RoomType>();

        Iterator<String> iter = remoteRoomTypes.keys();


        while (iter.hasNext()) {
            String key = iter.next();

            try {
                JSONObject room = remoteRoomTypes.getJSONObject(key);
                // RoomInfo and its hotel_id, id, name and description are required; a missing one
                // throws and the room is left out.
                JSONObject currentRoomInfo= room.getJSONObject("RoomInfo");

                RoomType roomtype= new RoomType();
                roomtype.setHotel_id(currentRoomInfo.getInt("hotel_id"));
                roomtype.setId(currentRoomInfo.getInt("id"));
                roomtype.setName(currentRoomInfo.getString("name"));
                roomtype.setDescription(currentRoomInfo.getString("description"));

                 // obj and DATOS are copied only when the key exists and its raw value is not the
                 // empty string; otherwise the field stays null.
                 if (room.has("obj")&& !room.get("obj").equals("")) {
                     roomtype.setObj(room.getString("obj"));
                 }
                 if (room.has("DATOS")&& !room.get("DATOS").equals("")) {
                     roomtype.setDATOS(room.getString("DATOS"));
                 }


                // Unlike Hotel.getAllAvailablePacks, this keeps every pack of the room, one
                // HotelsPackHour per key, with no cheapest-price filtering.
                JSONObject packHours= room.getJSONObject("PackHours");
                Iterator<String> keys = packHours.keys();
                ArrayList<HotelsPackHour> packHoursList= new ArrayList<HotelsPackHour>();
                while(keys.hasNext())
                {
                    String id=keys.next();
                    JSONObject pack=packHours.getJSONObject(id);
                    packHoursList.add(HotelsPackHour.createFromJson(Integer.parseInt(id), pack));
                }
                roomtype.setHotelPackHour(packHoursList);
                JSONArray images= room.getJSONArray("RoomImages");
                ArrayList<Image> imagesList= new ArrayList<Image>();

                for (int i = 0; i < images.length(); i++) {
                    // Each entry must be a JSON object; anything else fails the cast and the whole
                    // room is skipped.
                    JSONObject image = (JSONObject) images.get(i);
                    Image img= Image.createFromJson(image);
                    imagesList.add(img);
                }
                roomtype.setImage(imagesList);


                roomTypes.add(roomtype);

            } catch (Exception e) {
                // rooms that fail to parse are skipped
            }
        }
        return roomTypes;
    }

    /**
     * Compares boxed ids with Integer.compareTo, which avoids the overflow that subtracting ints
     * could give. Example: ids 3 and 7 give a negative result, so id 3 sorts first.
     */
    @Override
    public int compareTo(RoomType next) {
        Integer mId = this.id;
        Integer nextId=next.id;
        return mId.compareTo(nextId);
    }
}
