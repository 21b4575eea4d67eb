package com.velnovan.byhours.model;

/**
 * An hour pack offered by a featured or promo group, read by Gson; id is the pack code (1 = 3h,
 * 2 = 6h, 3 = 12h).
 */
public class PackHour {

    /**
     * Stays 0 when the entry has no id, and 0 is no pack code.
     */
    private int id;

    public int getId() {
        return id;
    }
}
