/*
 * Static helpers over java.util.Calendar and epoch milliseconds for the clock's calendar and time
 * display. Field getters and setters wrap Calendar.get and set, and the millisecond variants first
 * build a calendar in the default time zone through getCalendarAt. Day comparisons go field by
 * field, getJulianDay counts local days from the epoch, and isInRange compares by year and day of
 * year through CalendarDate. The formatting side renders a 12-hour time as a spannable hour:minute
 * part followed by a reduced AM/PM marker, and formatTimeRange joins two of those with a dash.
 */
package com.evdarix.deskclock.calendar

import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.evdarix.deskclock.SpanTemplates.wrap
import com.evdarix.deskclock.data.CalendarDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object CalendarUtils {

    fun getYear(calendar: Calendar): Int {
        return calendar.get(Calendar.YEAR)
    }

    fun getMonth(calendar: Calendar): Int {
        return calendar.get(Calendar.MONTH)
    }

    fun setYear(calendar: Calendar, year: Int) {
        calendar.set(Calendar.YEAR, year)
    }

    fun setMonth(calendar: Calendar, month: Int) {
        calendar.set(Calendar.MONTH, month)
    }

    fun getDayOfMonth(calendar: Calendar): Int {
        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    fun setDayOfMonth(calendar: Calendar, day: Int) {
        calendar.set(Calendar.DAY_OF_MONTH, day)
    }

    fun getDayOfWeek(calendar: Calendar): Int {
        return calendar.get(Calendar.DAY_OF_WEEK)
    }

    fun getMaxDayOfMonth(calendar: Calendar): Int {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    fun getHour(calendar: Calendar): Int {
        return calendar.get(Calendar.HOUR_OF_DAY)
    }

    fun getMinute(calendar: Calendar): Int {
        return calendar.get(Calendar.MINUTE)
    }

    fun setHour(calendar: Calendar, hour: Int) {
        calendar.set(Calendar.HOUR_OF_DAY, hour)
    }

    fun setMinute(calendar: Calendar, minute: Int) {
        calendar.set(Calendar.MINUTE, minute)
    }

    /**
     * Reads the hour in the default time zone, from 0 to 23; a millis value at 14:30 local time
     * returns 14.
     */
    fun getHourOfMillis(timeInMillis: Long): Int {
        return getCalendarAt(timeInMillis).get(Calendar.HOUR_OF_DAY)
    }

    fun getMinuteOfMillis(timeInMillis: Long): Int {
        return getCalendarAt(timeInMillis).get(Calendar.MINUTE)
    }

    /**
     * Each calendar's fields are read in its own time zone, so two calendars at the same instant
     * but in different zones can compare as different days.
     */
    fun isSameDay(calendar1: Calendar, calendar2: Calendar): Boolean {
        return getYear(calendar1) == getYear(calendar2) && getMonth(calendar1) == getMonth(calendar2) && getDayOfMonth(calendar1) == getDayOfMonth(calendar2)
    }

    fun isSameDayMillis(millis1: Long, millis2: Long): Boolean {
        return isSameDay(getCalendarAt(millis1), getCalendarAt(millis2))
    }

    // Number of days since the epoch in the calendar's local time zone.
    fun getJulianDay(calendar: Calendar?): Int {
        return if (calendar != null) {
            // getOffset includes daylight saving at that instant, so the day boundary follows
            // local wall time; at UTC+2, 23:00 UTC on day 0 is 01:00 local and gives day 1.
            val offset = calendar.timeZone.getOffset(calendar.timeInMillis)
            // Integer division truncates toward zero, so a negative local time that is not a
            // whole number of days would round up to the later day; subtracting one moves it
            // back. For example, one hour before the epoch is -3,600,000 ms, which divides to 0,
            // and the result is -1.
            if (calendar.timeInMillis + offset < 0 && (calendar.timeInMillis + offset) % CalendarDate.msPerDay != 0L) {
                ((offset + calendar.timeInMillis) / CalendarDate.msPerDay).toInt() - 1
            } else {
                ((offset + calendar.timeInMillis) / CalendarDate.msPerDay).toInt()
            }
        } else {
            // A null calendar yields day 0, the same result as a time on the epoch day itself.
            0
        }
    }

    // Compares by day; a non-positive end means there is no upper bound.
    fun isInRange(millis: Long, start: Long, end: Long): Boolean {
        var ret = true
        val startCalendarDate = CalendarDate.fromMillis(start)
        val curCalendarDate = CalendarDate.fromMillis(millis)
        var startYear = startCalendarDate.year
        // These defaults stand for the open end, so any current date with a year up to 9999 passes
        // the upper checks.
        var endYear = 9999
        var curYear = curCalendarDate.year
        var endDate = 366
        var curDayOfYear = curCalendarDate.dayOfYear
        var startDayOfYear = startCalendarDate.dayOfYear
        if (end > 0) {
            val endCalendarDate = CalendarDate.fromMillis(end)
            endYear = endCalendarDate.year
            endDate = endCalendarDate.dayOfYear
        }
        // Within one year only the day of year matters; across years the current year must lie
        // between the two, and only the boundary years also check the day of year. With a start on
        // day 364 of year Y and an end on day 2 of Y+1, a current day 1 of Y+1 skips the start
        // check and passes 1 <= 2, so it is in range.
        if (startYear == endYear) {
            if (curYear != startYear || startDayOfYear > curDayOfYear || endDate < curDayOfYear) {
                ret = false
            }
        } else if (startYear > curYear || endYear < curYear) {
            ret = false
        } else if (curYear == startYear) {
            if (curDayOfYear < startDayOfYear) {
                ret = false
            }
        } else if (curYear == endYear) {
            if (curDayOfYear > endDate) {
                ret = false
            }
        }
        return ret
    }

    /**
     * The calendar uses the default time zone and locale, which every millisecond-based helper
     * here inherits.
     */
    fun getCalendarAt(timeInMillis: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        return calendar
    }

    fun formatCalendar(calendar: Calendar, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)
    }

    fun formatMillis(millis: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(getCalendarAt(millis).time)
    }

    fun formatTime(hour: Int, minute: Int, color: Int?, amPmColor: Int?): CharSequence {
        return formatTimeSpans(hour, minute, color, amPmColor)
    }

    @Suppress("SpellCheckingInspection")
    private fun formatTimeSpans(hour: Int, minute: Int, color: Int?, amPmColor: Int?): CharSequence {
        val c = Calendar.getInstance()
        setHour(c, hour)
        setMinute(c, minute)
        // The pattern always yields a 12-hour time and a marker separated by one space, so in an
        // English locale hour 21 and minute 5 become 09:05 PM; the split below relies on that
        // single space.
        val timeString = SimpleDateFormat("hh:mm a").format(c.timeInMillis)

        var template: CharSequence

        // The color styles the digits and amPmColor styles the AM/PM marker. The marker is always
        // drawn at half size, whether or not amPmColor is set.
        if (color != null) {
            template = if (amPmColor != null) {
                TextUtils.expandTemplate(
                    "^1 ^2",
                    wrap("^1", ForegroundColorSpan(color)),
                    wrap(
                        "^2", RelativeSizeSpan(0.5f),
                        ForegroundColorSpan(amPmColor)
                    )
                )
            } else {
                TextUtils.expandTemplate(
                    "^1 ^2",
                    wrap("^1", ForegroundColorSpan(color)),
                    wrap("^2", RelativeSizeSpan(0.5f))
                )
            }
        } else {
            template = if (amPmColor != null) {
                TextUtils.expandTemplate(
                    "^1 ^2",
                    wrap("^1"),
                    wrap(
                        "^2", RelativeSizeSpan(0.5f),
                        ForegroundColorSpan(amPmColor)
                    )
                )
            } else {
                TextUtils.expandTemplate(
                    "^1 ^2",
                    wrap("^1"),
                    wrap("^2", RelativeSizeSpan(0.5f))
                )
            }
        }
        // The template carries the spans from wrap around ^1 and ^2; expanding it again
        // substitutes 09:05 for ^1 and PM for ^2, so the spans end up around the real text.
        return TextUtils.expandTemplate(template, *timeString.split(" ").toTypedArray())
    }

    /**
     * Both ends share one color pair and are joined as start - end, giving for example 09:00 AM -
     * 05:30 PM.
     */
    fun formatTimeRange(
        startHour: Int, startMinute: Int, endHour: Int, endMinute: Int,
        color: Int?, amPmColor: Int?
    ): CharSequence {
        val start = formatTimeSpans(startHour, startMinute, color, amPmColor)
        val end = formatTimeSpans(endHour, endMinute, color, amPmColor)
        return TextUtils.expandTemplate("^1 - ^2", start, end)
    }
}
