package com.velnovan.byhours.model;

/**
 * A range of hours in which a pack may start, as "HH:MM" texts; only the two hour digits are read.
 */
public class RestrictedHour {

    /**
     * Gson leaves either one null when the range lacks it.
     */
    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
