/*
 * Helpers that read the first element of an array with a fallback, set a calendar's hour and
 * minute from loose arguments, and write formatted time or date text into an optional TextView.
 */
package com.evdarix.deskclock.alarms.subview

import android.widget.TextView
import com.evdarix.deskclock.calendar.CalendarUtils
import java.util.Calendar

fun firstString(values: Array<String>?): String {
    // A null or empty array gives an empty string; firstInt gives 0 in the same cases.
    if (values == null || values.isNullOrEmpty()) return ""
    return values[0]
}

fun firstInt(values: IntArray?): Int {
    if (values == null || values.isEmpty()) return 0
    return values[0]
}

/**
 * Expects fields[0] as hour and fields[1] as minute, both Int; fewer fields or other types return
 * null. Updates and returns the given calendar.
 */
fun setTimeFields(calendar: Calendar?, vararg fields: Any?): Calendar? {
    if (calendar == null) return null
    val hour: Int
    val min: Int
    try {
        // A missing field throws an index error, and a non-Int field throws a cast error; both are
        // caught. For example, setTimeFields(c, 7) returns null and leaves c untouched.
        hour = fields[0] as Int
        min = fields[1] as Int
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    CalendarUtils.setHour(calendar, hour)
    CalendarUtils.setMinute(calendar, min)
    return calendar
}

fun setTimeText(tv: TextView?, calendar: Calendar?): String {
    // A null calendar falls back to the current time.
    val usecalendar = calendar ?: Calendar.getInstance()
    val timeText = CalendarUtils.formatCalendar(usecalendar, "hh:mm a")
    tv?.text = timeText
    return timeText
}

fun setDateText(tv: TextView?, calendar: Calendar?): String {
    val usecalendar = calendar ?: Calendar.getInstance()
    val dateText = CalendarUtils.formatCalendar(usecalendar, "E,yyyy.MM.dd")
    tv?.text = dateText
    return dateText
}
