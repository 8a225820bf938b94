package com.evdarix.deskclock.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import java.util.Calendar;

/** A date picker for the day dialog: year, zero-based month and day of the chosen date. */
public class DaySelector extends FrameLayout {

    private final DatePicker picker;

    public DaySelector(Context context) {
        this(context, null);
    }

    public DaySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new DatePicker(context);
        addView(picker);
    }

    /** A null calendar keeps today. */
    public void setTime(Calendar calendar) {
        if (calendar != null) {
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    public void setColors(int backgroundColor, int textColor) {
        setBackground(new ColorDrawable(backgroundColor));
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDay() {
        return picker.getDayOfMonth();
    }
}
