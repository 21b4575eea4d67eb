/*
 * Plain mutable holder with no logic of its own: every field starts as null or 0 and only changes
 * through its setter. Fields do not depend on one another; nothing here keeps hotelName in step
 * with hotelData, or the price texts and date parts with each other.
 */
package com.velnovan.byhours.model;

import java.util.ArrayList;

/**
 * The reservation being made: the hotel and room chosen on the details screen, the customer, the
 * promo codes and the texts shown in the booking screens (prices keep their currency suffix).
 */
public class Book {

    /**
     * Stored by reference, so changes made through the object returned by the getter show here
     * too.
     */
    private HotelData hotelData;
    private Customer customer;
    /**
     * Two independent codes; setting one leaves the other untouched.
     */
    private String code1;
    private String code2;
    /**
     * These three price texts are kept separately, and no one of them is worked out from the
     * others here.
     */
    private String price;
    private String originalPrice;
    private String priceWithDiscount;
    /**
     * hours is text, while hoursSelected and duration are ints; each is set on its own and none is
     * converted to the others.
     */
    private String hours;
    private int hoursSelected;
    private int duration;
    /**
     * The day is held both split into day-of-month, weekday, month and year texts and whole in
     * selectedDate; nothing checks that the two forms agree.
     */
    private String dayOfMonth;
    private String dayOfWeek;
    private String month;
    private String year;
    private String timeEntry;
    private String selectedDate;
    /**
     * An int left at 0 until set, so an unset value cannot be told apart from a real 0; the same
     * holds for rooms.
     */
    private int roomTypeId;
    private int rooms;
    private String roomName;
    /**
     * Separate from hotelData; setting one does not fill in the other.
     */
    private String hotelName;
    /**
     * The caller's list is stored as is, not copied, so later edits to it, or to the list the
     * getter returns, show in this booking; it is null until set.
     */
    private ArrayList<Extra> selectedExtras;
    /**
     * Held by reference like hotelData.
     */
    private SharedBook sharedBook;
    /**
     * A float, unlike the String prices above.
     */
    private float priceExtra;
    private String currency;
    private String hotelStars;
    private String adress;

    public HotelData getHotelData() {
        return hotelData;
    }

    public void setHotelData(HotelData hotelData) {
        this.hotelData = hotelData;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String getCode1() {
        return code1;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPriceWithDiscount() {
        return priceWithDiscount;
    }

    public void setPriceWithDiscount(String priceWithDiscount) {
        this.priceWithDiscount = priceWithDiscount;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public int getHoursSelected() {
        return hoursSelected;
    }

    public void setHoursSelected(int hoursSelected) {
        this.hoursSelected = hoursSelected;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTimeEntry() {
        return timeEntry;
    }

    public void setTimeEntry(String timeEntry) {
        this.timeEntry = timeEntry;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public int getRoomTypeId() {
        return roomTypeId;
    }

    public void setRoomTypeId(int roomTypeId) {
        this.roomTypeId = roomTypeId;
    }

    public int getRooms() {
        return rooms;
    }

    public void setRooms(int rooms) {
        this.rooms = rooms;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public ArrayList<Extra> getSelectedExtras() {
        return selectedExtras;
    }

    public void setSelectedExtras(ArrayList<Extra> selectedExtras) {
        this.selectedExtras = selectedExtras;
    }

    public SharedBook getSharedBook() {
        return sharedBook;
    }

    public void setSharedBook(SharedBook sharedBook) {
        this.sharedBook = sharedBook;
    }

    public void setPriceExtra(float priceExtra) {
        this.priceExtra = priceExtra;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setHotelStars(String hotelStars) {
        this.hotelStars = hotelStars;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }
}
