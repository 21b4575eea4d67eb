/*
 * Holds one hotel search as the screens pass it along: where (destination text, coordinates or a
 * Location), when (date, time, and the separate hour, minutes and label texts), which pack codes,
 * and which hotel once one is picked. The constructors each fill only their own subset, so fields
 * that a constructor leaves out stay null, 0 or false until a setter fills them. The model keeps
 * no check between its fields: time, hour and minutes are set independently, so keeping them in
 * step is up to the caller.
 */
package com.velnovan.byhours.model;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A search as the screens built it: destination or position, the date ("yyyy-M-d"), the time
 * ("H:MM") with its hour and minutes, the day, weekday and month labels, the pack codes, and the
 * hotel id and url_nice once a hotel is chosen.
 */
public class SearchModel {

    private int id;
    private String url_nice;
    private String destination;
    private String time;
    private String hour;
    private String minutes;
    private String date;
    private String dayOfMonth;
    private String weekDay;
    private String month;
    private ArrayList<Integer> hoursPackList;
    private double latitude;
    private double longitude;
    private boolean hereNow;
    private Location location;

    /**
     * A search for one hotel with nothing else chosen: today at the next half hour, with English
     * labels ("05", "MON", "JAN").
     */
    public SearchModel(int id) {
        // Without a setId call, only this constructor and the (id, time, date) one give a non-zero
        // id.
        this.id = id;
        Calendar now = Calendar.getInstance();
        // Adding 29 minutes and then truncating to :00 or :30 rounds up to the next half hour
        // while keeping an exact one. For example, 10:14 becomes 10:43 and then 10:30, 10:31
        // becomes 11:00, and 10:00 becomes 10:29 and then 10:00. Near midnight, 23:45 becomes
        // 00:14 of the next day and then 00:00, and the date below follows that same rolled
        // Calendar.
        now.add(Calendar.MINUTE, 29);
        now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) < 30 ? 0 : 30);
        // The hour is not zero-padded, so nine in the morning gives "9:30".
        this.time = now.get(Calendar.HOUR_OF_DAY) + ":" + (now.get(Calendar.MINUTE) == 0 ? "00" : "30");
        // Calendar.MONTH counts from 0, hence the +1; neither month nor day is padded, so the
        // fifth of March ends in "-3-5".
        this.date = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        this.dayOfMonth = new SimpleDateFormat("dd", Locale.ENGLISH).format(now.getTime());
        // The English locale keeps the labels and their upper-casing the same on every device
        // language.
        this.weekDay = new SimpleDateFormat("EEE", Locale.ENGLISH).format(now.getTime()).toUpperCase(Locale.ENGLISH);
        this.month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(now.getTime()).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Leaves every label, hour, minutes, destination and pack list null.
     */
    public SearchModel(int id, String time, String date) {
        this.id = id;
        this.time = time;
        this.date = date;
    }

    /**
     * The pack list is kept as the same object the caller passed, so later changes to that list
     * show here.
     */
    public SearchModel(String destination, String time, String date, String dayOfMonth, String weekDay, String month, ArrayList<Integer> hoursPackList) {
        this.destination = destination;
        this.time = time;
        this.date = date;
        this.dayOfMonth = dayOfMonth;
        this.weekDay = weekDay;
        this.month = month;
        this.hoursPackList = hoursPackList;
    }

    public SearchModel(String destination, String time, String date, String dayOfMonth, String weekDay, String month, ArrayList<Integer> hoursPackList, double latitude, double longitude) {
        // Delegates the shared fields, then adds coordinates; the other constructors leave both
        // coordinates at 0.0.
        this(destination, time, date, dayOfMonth, weekDay, month, hoursPackList);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * A here-and-now search: the time stays empty so the server takes the current one, and the
     * screens read the hour and minutes instead.
     */
    public SearchModel(float latitude, float longitude) {
        // The float arguments widen to double; hereNow stays false until setHereNow is called.
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl_nice(String url_nice) {
        this.url_nice = url_nice;
    }

    public String getDestination() {
        return destination;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public ArrayList<Integer> getHoursPackList() {
        return hoursPackList;
    }

    public boolean isHereNow() {
        return hereNow;
    }

    public void setHereNow(boolean hereNow) {
        this.hereNow = hereNow;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
