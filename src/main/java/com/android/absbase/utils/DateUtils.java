/*
 * Decides whether two epoch-millisecond instants fall on the same calendar day in the device's
 * default time zone.
 */
package com.android.absbase.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
    public static final DateUtils INSTANCE = new DateUtils();
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private static final long MILLIS_PER_HOUR = 3600000L;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static int SECONDS_PER_DAY = 86400;
    private static long MILLIS_PER_DAY;

    static {
        SECONDS_PER_DAY = 86400;
        MILLIS_PER_DAY = (long) 1000 * (long) SECONDS_PER_DAY;
    }

    private DateUtils() {
        super();
    }

    public static final boolean isSameDay(long d1, long d2) {
        long diff = Math.abs(d1 - d2);
        // The under-24-hour test runs first and short-circuits both time zone lookups for distant
        // instants.
        return diff < MILLIS_PER_DAY && getLocalDayIndex(d1) == getLocalDayIndex(d2);
    }

    private static long getLocalDayIndex(long d) {
        TimeZone tzone = TimeZone.getDefault();
        // Shifts the instant by the zone's offset at that moment, DST included, then counts whole
        // days: with a +2 h offset, 86,000,000 ms becomes 93,200,000, which is day 1.
        return (d + (long) tzone.getOffset(d)) / MILLIS_PER_DAY;
    }
}
