// Stand-in for the bemobile drum time picker: two framework NumberPickers side by side, hours and
// minutes, showing the values of the arrays it is given ("00".."23" and "00", "30" unless set).
// getHour() and getMinitue() give the selected values as numbers.
package com.bemobile.timepicker;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

public class TimeDrumPicker extends LinearLayout {

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private String[] hours;
    private String[] minutes = { "00", "30" };
    private ArrayList<Interval> intervals;
    private TimePicker.OnTimeChangedListener onTimeChangedListener;

    public TimeDrumPicker(Context context) {
        this(context, null);
    }

    public TimeDrumPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = (i < 10 ? "0" : "") + i;
        }
        hourPicker = new NumberPicker(context);
        minutePicker = new NumberPicker(context);
        addView(hourPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(minutePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onTimeChangedListener != null) {
                    onTimeChangedListener.onTimeChanged(null, getHour(), getMinitue());
                }
            }
        };
        hourPicker.setOnValueChangedListener(changed);
        minutePicker.setOnValueChangedListener(changed);
        init();
    }

    /** Loads the hour and minute arrays into the drums. */
    public void init() {
        fill(hourPicker, hours);
        fill(minutePicker, minutes);
    }

    private static void fill(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
    }

    /** Selects the given hour of the day (24 is midnight). */
    public void setHour(int hour) {
        for (int i = 0; i < hours.length; i++) {
            if (Integer.parseInt(hours[i].trim()) == hour % 24) {
                hourPicker.setValue(i);
            }
        }
    }

    /**
     * Selects the greatest minute value below the given minute, or the first value when none is
     * below it: with "00" and "30", 0 to 30 select "00" and 31 to 59 select "30".
     */
    public void setMinitue(int minute) {
        int index = 0;
        int best = -1;
        for (int i = 0; i < minutes.length; i++) {
            int value = Integer.parseInt(minutes[i].trim());
            if (value < minute && value > best) {
                best = value;
                index = i;
            }
        }
        minutePicker.setValue(index);
    }

    public int getHour() {
        return Integer.parseInt(hours[hourPicker.getValue()].trim());
    }

    public int getMinitue() {
        return Integer.parseInt(minutes[minutePicker.getValue()].trim());
    }

    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    public void setIntervals(ArrayList<Interval> intervals) {
        this.intervals = intervals;
    }

    public ArrayList<Interval> getIntervals() {
        return intervals;
    }

    /** Takes effect at the next init(). */
    public void setHoursArray(String[] hours) {
        this.hours = hours;
    }

    /** Takes effect at the next init(). */
    public void setMinutesArray(String[] minutes) {
        this.minutes = minutes;
    }
}
