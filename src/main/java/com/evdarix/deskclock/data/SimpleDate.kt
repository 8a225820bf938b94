/*
 * Holds a calendar date as three ints and builds a java.util.Calendar for it on every read.
 */
package com.evdarix.deskclock.data

import java.util.Calendar

/**
 * A picked date. month is java.util.Calendar's zero-based month (JANUARY = 0).
 */
class SimpleDate(val year: Int, val month: Int, val dayOfMonth: Int) {

    /** A Calendar at the start of this date in the default time zone. */
    val calendar: Calendar
        get() {
            val calendar = Calendar.getInstance()
            // clear() drops the time of day that getInstance() captured, so the result is midnight
            // of the date.
            calendar.clear()
            calendar.set(year, month, dayOfMonth)
            return calendar
        }
}
