/*
 * Plain data holder for one group: texts, raw date and price strings, a label with an int
 * show_label flag, several image strings, an optional GroupsMoment, and lists of Event and
 * PackHour. Nothing here parses, validates or copies. Each value is kept exactly as its setter
 * received it and stays null or 0 until then. The list accessors pass the list reference itself in
 * both directions.
 */
package com.velnovan.byhours.model;

import java.util.ArrayList;

public class GroupPromos {

    /**
     * Starts at 0 until setId runs; nothing here checks that it is unique.
     */
    private int id;
    private String app_promos_name;
    private String app_promos_description;
    /**
     * Both dates are raw strings with no parsing or comparison here, so any format is stored as is
     * and this class never decides whether a date has passed.
     */
    private String app_promos_exp_date;
    private String app_promos_act_date;
    /**
     * Free text kept beside the packHours list; nothing ties its content to that list.
     */
    private String app_promos_packh_text;
    /**
     * Prices are strings, not numbers. Unlike Code, nothing here replaces commas or parses them,
     * so "12,50" stays as that text and any arithmetic needs a parse first.
     */
    private String app_promos_pre_price;
    private String app_promos_price;
    /**
     * Each image field is independent; an unset one stays null with no fallback to another image
     * field.
     */
    private String app_promos_image__header;
    private String app_promos_image__home;
    private String app_promos_image__button;
    private String app_promos_image__web_mobile;
    private String app_promos_image__app_promos;
    private String app_promos_image__app_destacats;
    private String app_promos_image__app_promos2;
    private String app_promos_image__app_destacados2;
    /**
     * Stored as given; nothing here builds or checks a URL from it.
     */
    private String url_nice;
    private String label;
    /**
     * An int rather than a boolean, kept as given, so values other than 0 or 1 are stored too.
     */
    private int show_label;
    /**
     * Null until setGroupsMoment runs.
     */
    private GroupsMoment groupsMoment;
    /**
     * Null, not empty, until setEvents runs.
     */
    private ArrayList<Event> events;
    /**
     * Null until setPackHours runs; the setter keeps the caller's list without a copy.
     */
    private ArrayList<PackHour> packHours;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getShow_label() {
        return show_label;
    }

    public void setShow_label(int show_label) {
        this.show_label = show_label;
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

    public String getApp_promos_name() {
        return app_promos_name;
    }

    public void setApp_promos_name(String app_promos_name) {
        this.app_promos_name = app_promos_name;
    }

    public String getApp_promos_description() {
        return app_promos_description;
    }

    public void setApp_promos_description(String app_promos_description) {
        this.app_promos_description = app_promos_description;
    }

    public String getApp_promos_exp_date() {
        return app_promos_exp_date;
    }

    public void setApp_promos_exp_date(String app_promos_exp_date) {
        this.app_promos_exp_date = app_promos_exp_date;
    }

    public String getApp_promos_act_date() {
        return app_promos_act_date;
    }

    public void setApp_promos_act_date(String app_promos_act_date) {
        this.app_promos_act_date = app_promos_act_date;
    }

    public String getApp_promos_packh_text() {
        return app_promos_packh_text;
    }

    public void setApp_promos_packh_text(String app_promos_packh_text) {
        this.app_promos_packh_text = app_promos_packh_text;
    }

    public String getApp_promos_pre_price() {
        return app_promos_pre_price;
    }

    public void setApp_promos_pre_price(String app_promos_pre_price) {
        this.app_promos_pre_price = app_promos_pre_price;
    }

    public String getApp_promos_price() {
        return app_promos_price;
    }

    public void setApp_promos_price(String app_promos_price) {
        this.app_promos_price = app_promos_price;
    }

    public String getApp_promos_image__header() {
        return app_promos_image__header;
    }

    public void setApp_promos_image__header(String app_promos_image__header) {
        this.app_promos_image__header = app_promos_image__header;
    }

    public String getApp_promos_image__home() {
        return app_promos_image__home;
    }

    public void setApp_promos_image__home(String app_promos_image__home) {
        this.app_promos_image__home = app_promos_image__home;
    }

    public String getApp_promos_image__button() {
        return app_promos_image__button;
    }

    public void setApp_promos_image__button(String app_promos_image__button) {
        this.app_promos_image__button = app_promos_image__button;
    }

    public String getApp_promos_image__web_mobile() {
        return app_promos_image__web_mobile;
    }

    public void setApp_promos_image__web_mobile(String app_promos_image__web_mobile) {
        this.app_promos_image__web_mobile = app_promos_image__web_mobile;
    }

    public String getApp_promos_image__app_promos() {
        return app_promos_image__app_promos;
    }

    public void setApp_promos_image__app_promos(String app_promos_image__app_promos) {
        this.app_promos_image__app_promos = app_promos_image__app_promos;
    }

    public String getApp_promos_image__app_destacats() {
        return app_promos_image__app_destacats;
    }

    public void setApp_promos_image__app_destacats(String app_promos_image__app_destacats) {
        this.app_promos_image__app_destacats = app_promos_image__app_destacats;
    }

    public String getApp_promos_image__app_promos2() {
        return app_promos_image__app_promos2;
    }

    public void setApp_promos_image__app_promos2(String app_promos_image__app_promos2) {
        this.app_promos_image__app_promos2 = app_promos_image__app_promos2;
    }

    public String getApp_promos_image__app_destacados2() {
        return app_promos_image__app_destacados2;
    }

    public void setApp_promos_image__app_destacados2(String app_promos_image__app_destacados2) {
        this.app_promos_image__app_destacados2 = app_promos_image__app_destacados2;
    }

    public GroupsMoment getGroupsMoment() {
        return groupsMoment;
    }

    public void setGroupsMoment(GroupsMoment groupsMoment) {
        this.groupsMoment = groupsMoment;
    }

    /**
     * Returns the stored list, which may be null; changes made through it alter this object.
     */
    public ArrayList<Event> getEvents() {
        return events;
    }

    /**
     * Keeps the caller's reference, so later changes to that list show up here.
     */
    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }

    public ArrayList<PackHour> getPackHours() {
        return packHours;
    }

    public void setPackHours(ArrayList<PackHour> packHours) {
        this.packHours = packHours;
    }
}
