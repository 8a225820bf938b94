package com.evdarix.deskclock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarix.deskclock.data.Weekdays;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/** A row of seven day buttons, Monday first, each toggled on tap; the chosen days make a {@link Weekdays}. */
public class DaysView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClick(int index, boolean selected);
    }

    private static final int[] DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    private final TextView[] dayViews = new TextView[DAYS.length];
    private int bits;
    private int accentColor = 0xFF4081;
    private int textColor = 0xFFFFFFFF;
    private int weekdayTextColor = 0x80000000;
    private OnDayClickListener listener;

    public DaysView(Context context) {
        this(context, null);
    }

    public DaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < DAYS.length; i++) {
            final int index = i;
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            day.setText(names[DAYS[i]]);
            day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bit = Weekdays.fromCalendarDays(DAYS[index]).getBits();
                    bits ^= bit;
                    refresh();
                    if (listener != null) {
                        listener.onDayClick(index, (bits & bit) != 0);
                    }
                }
            });
            dayViews[i] = day;
            addView(day, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        refresh();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    public void setColors(int accentColor, int textColor, int weekdayTextColor) {
        this.accentColor = accentColor;
        this.textColor = textColor;
        this.weekdayTextColor = weekdayTextColor;
        refresh();
    }

    public void setTextSize(float size) {
        for (TextView day : dayViews) {
            day.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setDaysOfWeekBits(int bits) {
        this.bits = bits;
        refresh();
    }

    public Weekdays getWeekdays() {
        return Weekdays.fromBits(bits);
    }

    private void refresh() {
        for (int i = 0; i < DAYS.length; i++) {
            boolean on = (bits & Weekdays.fromCalendarDays(DAYS[i]).getBits()) != 0;
            dayViews[i].setSelected(on);
            dayViews[i].setBackgroundColor(on ? accentColor : 0);
            dayViews[i].setTextColor(on ? textColor : weekdayTextColor);
        }
    }
}
