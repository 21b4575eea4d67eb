/*
 * Holds one booking as shown to the user: hotel name and street, date, hour, price and currency,
 * number of hours, image URLs, reference, room type name, category id, coordinates, email and the
 * booked extras. Values are set through the constructor or setters and returned unchanged. Most
 * are kept as Strings, so no parsing or formatting happens here.
 */
package com.velnovan.byhours.model;

import java.util.ArrayList;

public class MyBook {

    private String name;
    private String street;
    private String date;
    private String hour;
    /**
     * The price is a String, with its currency in a separate field, so it is kept exactly as given
     * and any arithmetic needs parsing first.
     */
    private String price;
    private String currency;
    /**
     * Also a String, not a number.
     */
    private String numberHours;
    private String imageURL;
    private String reference;
    private String roomTypeName;
    private int categoryID;
    /**
     * Coordinates are floats, set through the constructor or through setLatitude and setLongitude.
     */
    private float latitude;
    private float longitude;
    private String email;


    /**
     * Package-private, unlike the other fields, so classes in this package can reach the list
     * directly as well as through getExtraBooks.
     */
    ArrayList<ExtraBook> extraBooks;
    private String largeImageURL;

    /**
     * Argument order differs from field order: extraBooks comes after longitude and before email,
     * and largeImageUrl is last, so callers must match this order when passing the several
     * adjacent Strings.
     */
    public MyBook(String name, String street, String date, String hour, String price, String currency, String numberHours, String imageURL, String reference, String roomTypeName, int categoryID, float latitude, float longitude, ArrayList<ExtraBook> extraBooks, String email,String largeImageUrl) {

        this.name = name;
        this.street = street;
        this.date = date;
        this.hour = hour;
        this.price = price;
        this.currency = currency;
        this.numberHours = numberHours;
        this.imageURL = imageURL;
        this.reference = reference;
        this.roomTypeName = roomTypeName;
        this.categoryID = categoryID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.extraBooks = extraBooks;
        this.email = email;
        this.largeImageURL=largeImageUrl;


    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNumberHours() {
        return numberHours;
    }

    public void setNumberHours(String numberHours) {
        this.numberHours = numberHours;
    }

    public String getImageURL() {
        return this.imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getRoomTypeName() {
        return roomTypeName;
    }

    public void setRoomTypeName(String roomTypeName) {
        this.roomTypeName = roomTypeName;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float lat) {
        this.latitude = lat;
    }

    public float getLongitude() {
        return this.longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this booking.
     */
    public ArrayList<ExtraBook> getExtraBooks() {
        return extraBooks;
    }

    public void setExtraBooks(ArrayList<ExtraBook> extraBooks) {
        this.extraBooks = extraBooks;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLargeImageURL() {
        return largeImageURL;
    }

    public void setLargeImageURL(String largeImageURL) {
        this.largeImageURL = largeImageURL;
    }
}
