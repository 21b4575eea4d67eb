/*
 * Plain data holder for one group: names, a description, a label with an int show_label flag,
 * several image strings, an optional GroupsMoment, and lists of Event and PackHour. Nothing here
 * parses, validates or copies, and each field stays null or 0 until its setter runs. The list
 * getters and setters hand over the list reference itself, so a change made on either side shows
 * up on both.
 */
package com.velnovan.byhours.model;

import java.util.ArrayList;

public class GroupDestacados {

    /**
     * Ten fixed codes from 0 to 9; no field or method in this class reads them, and id is not
     * checked against them.
     */
    public static final int CONCERT = 0;
    public static final int HOSPITAL = 1;
    public static final int STADIUM = 2;
    public static final int STATION = 3;
    public static final int AIRPORT = 4;
    public static final int THEATHER = 5;
    public static final int CONGRESS = 6;
    public static final int SIESTA = 7;
    public static final int SPA = 8;
    public static final int LOVE = 9;

    private int id;
    private String app_destacats_name;
    /**
     * Separate from app_destacats_name; setting one leaves the other unchanged.
     */
    private String name;
    private String app_destacats_description;
    private String app_destacats_image;
    /**
     * Stored as given; nothing here builds or checks a URL from it.
     */
    private String url_nice;
    private String label;
    /**
     * An int rather than a boolean, stored as given, so any value is kept, not just 0 or 1.
     */
    private int show_label;
    /**
     * Null until setGroupsMoment runs.
     */
    private GroupsMoment groupsMoment;
    /**
     * Each image field is independent; an unset one stays null and never falls back to
     * app_destacats_image or another field.
     */
    private String app_destacats_image__header;
    private String app_destacats_image__home;
    private String app_destacats_image__button;
    private String app_destacats_image__web_mobile;
    private String app_destacats_image__app_promos;
    /**
     * Null, not empty, until setEvents runs, so callers must check before iterating.
     */
    private ArrayList<Event> events;
    private String app_destacats_image__app_destacats;
    private String app_destacats_image__app_promos2;
    private String app_destacats_image__app_destacados2;
    /**
     * Like events, this list is null until setPackHours runs.
     */
    private ArrayList<PackHour> packHours;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApp_destacats_name() {
        return app_destacats_name;
    }

    public void setApp_destacats_name(String app_destacats_name) {
        this.app_destacats_name = app_destacats_name;
    }

    public String getApp_destacats_description() {
        return app_destacats_description;
    }

    public void setApp_destacats_description(String app_destacats_description) {
        this.app_destacats_description = app_destacats_description;
    }

    public String getApp_destacats_image() {
        return app_destacats_image;
    }

    public void setApp_destacats_image(String app_destacats_image) {
        this.app_destacats_image = app_destacats_image;
    }

    public String getUrl_nice() {
        return url_nice;
    }

    public void setUrl_nice(String url_nice) {
        this.url_nice = url_nice;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getShow_label() {
        return show_label;
    }

    public void setShow_label(int show_label) {
        this.show_label = show_label;
    }

    public GroupsMoment getGroupsMoment() {
        return groupsMoment;
    }

    public void setGroupsMoment(GroupsMoment groupsMoment) {
        this.groupsMoment = groupsMoment;
    }

    public String getApp_destacats_image__header() {
        return app_destacats_image__header;
    }

    public void setApp_destacats_image__header(String app_destacats_image__header) {
        this.app_destacats_image__header = app_destacats_image__header;
    }

    public String getApp_destacats_image__home() {
        return app_destacats_image__home;
    }

    public void setApp_destacats_image__home(String app_destacats_image__home) {
        this.app_destacats_image__home = app_destacats_image__home;
    }

    public String getApp_destacats_image__button() {
        return app_destacats_image__button;
    }

    public void setApp_destacats_image__button(String app_destacats_image__button) {
        this.app_destacats_image__button = app_destacats_image__button;
    }

    public String getApp_destacats_image__web_mobile() {
        return app_destacats_image__web_mobile;
    }

    public void setApp_destacats_image__web_mobile(String app_destacats_image__web_mobile) {
        this.app_destacats_image__web_mobile = app_destacats_image__web_mobile;
    }

    public String getApp_destacats_image__app_promos() {
        return app_destacats_image__app_promos;
    }

    public void setApp_destacats_image__app_promos(String app_destacats_image__app_promos) {
        this.app_destacats_image__app_promos = app_destacats_image__app_promos;
    }

    /**
     * Returns the stored list, which may be null; changes made through it alter this object.
     */
    public ArrayList<Event> getEvents() {
        return events;
    }

    /**
     * Keeps the caller's list, so later changes to that list show up here.
     */
    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }

    public String getApp_destacats_image__app_destacats() {
        return app_destacats_image__app_destacats;
    }

    public void setApp_destacats_image__app_destacats(String app_destacats_image__app_destacats) {
        this.app_destacats_image__app_destacats = app_destacats_image__app_destacats;
    }

    public String getApp_destacats_image__app_promos2() {
        return app_destacats_image__app_promos2;
    }

    public void setApp_destacats_image__app_promos2(String app_destacats_image__app_promos2) {
        this.app_destacats_image__app_promos2 = app_destacats_image__app_promos2;
    }

    public String getApp_destacats_image__app_destacados2() {
        return app_destacats_image__app_destacados2;
    }

    public void setApp_destacats_image__app_destacados2(String app_destacats_image__app_destacados2) {
        this.app_destacats_image__app_destacados2 = app_destacats_image__app_destacados2;
    }

    public ArrayList<PackHour> getPackHours() {
        return packHours;
    }

    /**
     * Keeps the caller's list as is, with no copy and no null check.
     */
    public void setPackHours(ArrayList<PackHour> packHours) {
        this.packHours = packHours;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
