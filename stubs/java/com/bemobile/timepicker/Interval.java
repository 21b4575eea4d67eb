// Stand-in for the bemobile drum time picker's Interval: a range of allowed hours, both ends
// included; a range whose start is after its end runs over midnight.
package com.bemobile.timepicker;

public class Interval {

    private final int start;
    private final int end;

    public Interval(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public boolean contains(int hour) {
        if (start <= end) {
            return hour >= start && hour <= end;
        }
        return hour >= start || hour <= end;
    }
}
