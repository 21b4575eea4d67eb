package com.velnovan.byhours.model;

import com.velnovan.byhours.gui.utils.GuiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The check-in times the server offers for each pack: pack hours ("3", "6", "12") to times
 * ("HHMM") with 0 for available and -1 for not. Only the searched packs count; with none searched,
 * every pack does.
 */
public class CheckinHours {

    private ArrayList<Integer> distinctPacks;
    private HashMap<String, HashMap<String, Integer>> packList;

    /**
     * distinctPacks holds pack codes (1 = 3h, 2 = 6h, 3 = 12h) and may be null.
     */
    public CheckinHours(ArrayList<Integer> distinctPacks, HashMap<String, HashMap<String, Integer>> packList) {
        this.distinctPacks = distinctPacks;
        this.packList = packList;
    }

    /**
     * The hours ("HH", ascending) that have an available check-in time; a new list on each call,
     * empty when no time is available.
     */
    public ArrayList<String> generateRealHours() {
        // The set drops times shared by several packs. Times are zero-padded, so string order is
        // time order.
        TreeSet<String> hours = new TreeSet<String>();
        for (String time : getAvailableTimes()) {
            // Keys must be four-digit "HHMM"; "1430" gives hour "14", and shorter keys throw.
            hours.add(time.substring(0, 2));
        }
        return new ArrayList<String>(hours);
    }

    /**
     * The minutes ("MM", ascending) of the available check-in times; the half hours "00" and "30"
     * when no time is available, so the list is never empty.
     */
    public ArrayList<String> generateMinutes() {
        TreeSet<String> minutes = new TreeSet<String>();
        for (String time : getAvailableTimes()) {
            minutes.add(time.substring(2, 4));
        }
        if (minutes.isEmpty()) {
            Collections.addAll(minutes, "00", "30");
        }
        return new ArrayList<String>(minutes);
    }

    private ArrayList<String> getAvailableTimes() {
        ArrayList<String> times = new ArrayList<String>();
        // A null pack list gives no times, so there are no hours and the minutes fall back to "00"
        // and "30".
        if (packList == null) {
            return times;
        }
        for (Map.Entry<String, HashMap<String, Integer>> pack : packList.entrySet()) {
            if (isSearchedPack(pack.getKey())) {
                for (Map.Entry<String, Integer> time : pack.getValue().entrySet()) {
                    // Only the value 0 counts; -1 or any other value is skipped.
                    if (time.getValue() == 0) {
                        times.add(time.getKey());
                    }
                }
            }
        }
        return times;
    }

    private boolean isSearchedPack(String packHours) {
        // A null or empty pack list means no filter.
        if (distinctPacks == null || distinctPacks.isEmpty()) {
            return true;
        }
        for (Integer packId : distinctPacks) {
            // The key is compared as text with the hours of each code; if the code maps to 6, only
            // key "6" matches.
            if (String.valueOf(GuiUtil.packHoursIdToHours(packId)).equals(packHours)) {
                return true;
            }
        }
        return false;
    }
}
