/*
 * Wraps a platform TimePicker in a FrameLayout so the time dialog always gets a 24-hour picker.
 * setTime pushes an hour and minute into the picker, and getHour and getMinute read them straight
 * back. setColors sets this layout's background colour.
 */
package com.evdarix.deskclock.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/** A 24-hour time picker for the time dialog. */
public class TimeSelector extends FrameLayout {

    private final TimePicker picker;

    public TimeSelector(Context context) {
        // Delegates with no attributes, so both constructors build the same single child picker.
        this(context, null);
    }

    public TimeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new TimePicker(context);
        // This is set before the picker is added, so it lays out in 24-hour form from the start;
        // getHour then reads 0 to 23.
        picker.setIs24HourView(true);
        addView(picker);
    }

    public void setTime(int hour, int minute) {
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    public void setColors(int backgroundColor, int textColor) {
        setBackground(new ColorDrawable(backgroundColor));
    }

    public int getHour() {
        return picker.getHour();
    }

    public int getMinute() {
        return picker.getMinute();
    }
}
