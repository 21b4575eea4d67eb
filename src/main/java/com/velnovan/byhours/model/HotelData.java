/*
 * Groups a Hotel with its star rating, images, packs, search info, room types, services and extras
 * as one record, plus a flag for whether its list thumbnail has been loaded. The constructors and
 * setters store the given objects by reference. The copy constructor also takes each reference
 * from the source, so both records share the same lists and Hotel. getRoomTypeById looks up a room
 * type in the stored list.
 */
package com.velnovan.byhours.model;

import java.util.ArrayList;

public class HotelData {

    private Hotel hotel;
    private Star star;
    private ArrayList<Image> images;
    private ArrayList<HotelsPackHour> hotelsPackHour;
    private ArrayList<HotelSearch> hotelsSearch;
    private ArrayList<Service> services;
    private ArrayList<Extra> extras;
    /**
     * Starts false in the main constructor; only setThumbNailLoaded and the copy constructor
     * change it.
     */
    private boolean isThumbNailLoaded;
    private ArrayList<RoomType> roomTypes;


    public HotelData(Hotel hotel, Star star, ArrayList<Image> image, ArrayList<HotelsPackHour> hotelsPackHour, ArrayList<HotelSearch> hotelsSearch, ArrayList<RoomType> roomTypes, ArrayList<Service> services, ArrayList<Extra> extras) {
        super();
        this.hotel = hotel;
        this.star = star;
        this.images = image;
        this.hotelsPackHour = hotelsPackHour;
        this.hotelsSearch = hotelsSearch;
        this.roomTypes = roomTypes;
        this.services = services;
        this.extras = extras;
        isThumbNailLoaded=false;
    }

    /**
     * Used when no room types are known. It delegates with a new empty list, so roomTypes is not
     * null on this path and getRoomTypeById simply finds nothing.
     */
    public HotelData(Hotel hotel, Star star, ArrayList<Image> images, ArrayList<HotelsPackHour> hotelsPackHour, ArrayList<HotelSearch> hotelsSearch, ArrayList<Service> services, ArrayList<Extra> extras) {
        this(hotel, star, images, hotelsPackHour, hotelsSearch, new ArrayList<RoomType>(), services, extras);
    }

    /**
     * Copies references, not contents: adding to a list through the copy changes the source as
     * well. The thumbnail flag value is copied too.
     */
    public HotelData(HotelData hotelData) {
        this.hotel = hotelData.getHotel();
        this.star = hotelData.getStar();
        this.images = hotelData.getImages();
        this.hotelsPackHour = hotelData.getHotelPackHour();
        this.hotelsSearch = hotelData.getHotelSearch();
        this.services = hotelData.getService();
        this.extras = hotelData.getExtras();
        this.roomTypes = hotelData.getRoomTypes();
        this.isThumbNailLoaded = hotelData.isThumbNailLoaded();
    }

    public Hotel getHotel() {
        return hotel;
    }

    public void setHotel(Hotel hotel) {
        this.hotel = hotel;
    }

    public Star getStar() {
        return star;
    }

    public void setStar(Star star) {
        this.star = star;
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

    public ArrayList<HotelSearch> getHotelSearch() {
        return hotelsSearch;
    }

    public void setHotelSearch(ArrayList<HotelSearch> hotelSearch) {
        this.hotelsSearch = hotelSearch;
    }

    public ArrayList<Service> getService() {
        return services;
    }

    public void setServices(ArrayList<Service> services) {
        this.services = services;
    }

    public ArrayList<Extra> getExtras() {
        return extras;
    }

    public void setExtras(ArrayList<Extra> extras) {
        this.extras = extras;
    }

    public boolean isThumbNailLoaded() {
        return isThumbNailLoaded;
    }

    public void setThumbNailLoaded(boolean isThumbNailLoaded) {
        this.isThumbNailLoaded = isThumbNailLoaded;
    }

    public ArrayList<RoomType> getRoomTypes() {
        return roomTypes;
    }

    public void setRoomTypes(ArrayList<RoomType> roomTypes) {
        this.roomTypes = roomTypes;
    }

    /**
     * Linear scan that returns the first room type whose id matches, or null when roomTypes is
     * null, empty or has no such id. Example: with room types of ids 4 and 9, id 9 returns the
     * second one and id 5 returns null.
     */
    public RoomType getRoomTypeById(int id) {
        RoomType roomType = null;
        if (roomTypes != null && roomTypes.size() > 0) {
            for (int i = 0; i < roomTypes.size(); i++) {
                if (roomTypes.get(i).getId() == id) {
                    roomType = roomTypes.get(i);
                    break;
                }
            }
        }
        return roomType;
    }
}
