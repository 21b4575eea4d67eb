package com.velnovan.byhours.model;

/**
 * A featured or promoted place, read by Gson from a group's "Event" entries.
 */
public class Event {

    private String name;
    /**
     * Gson leaves either field null when the entry lacks it.
     */
    private String city;

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }
}
