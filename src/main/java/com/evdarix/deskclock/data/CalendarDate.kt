/*
 * Holds one point in time as a Calendar and derives day, month and year fields from it, plus a
 * week-by-week grid of day cells for its month. Each instance keeps a private defaultCalendar as
 * its source; constructors set it and refresh() copies it into the public calendar, so changes
 * made directly to calendar last only until the next refresh. The companion exposes millisecond
 * unit sizes used for day arithmetic elsewhere, and fromMillis builds an instance in the default
 * time zone.
 */
package com.evdarix.deskclock.data

import com.evdarix.deskclock.calendar.CalendarUtils
import java.util.Calendar

/**
 * A calendar date that can lay out the weeks of its month.
 */
class CalendarDate {
    companion object {
        var msPerSecond = 1000L
            private set
        var msPerMinute: Long = msPerSecond * 60
            private set
        var msPerHour: Long = msPerMinute * 60
            private set
        var msPerDay: Long = msPerHour * 24
            private set

        /**
         * Creates an instance of [CalendarDate] for the given time in milliseconds.
         */
        fun fromMillis(dateInMillis: Long): CalendarDate {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dateInMillis
            return CalendarDate(calendar)
        }
    }

    var calendar: Calendar
    private val defaultCalendar = Calendar.getInstance()

    /**
     * Runs before every secondary constructor body, so calendar is already a copy of the current
     * time before a constructor adjusts defaultCalendar and refreshes.
     */
    init {
        calendar = defaultCalendar.clone() as Calendar
    }

    constructor() {
        refresh()
    }

    /**
     * Creates an instance of [CalendarDate] at midnight of the given day.
     *
     * @param year
     * the year
     * @param month
     * the month, starting at 1
     * @param dayOfMonth
     * the day of the month
     */
    constructor(year: Int, month: Int, dayOfMonth: Int) {
        // The month argument starts at 1 while Calendar months start at 0, hence the minus one;
        // month 3 is stored as 2.
        defaultCalendar[Calendar.YEAR] = year
        defaultCalendar[Calendar.MONTH] = month - 1
        defaultCalendar[Calendar.DATE] = dayOfMonth
        defaultCalendar[Calendar.HOUR_OF_DAY] = 0
        defaultCalendar[Calendar.MINUTE] = 0
        defaultCalendar[Calendar.SECOND] = 0
        defaultCalendar[Calendar.MILLISECOND] = 0
        refresh()
    }

    /**
     * Creates an instance of [CalendarDate] from [calendar].
     *
     * @param calendar
     * a calendar whose time in milliseconds is copied.
     */
    constructor(calendar: Calendar) {
        defaultCalendar.timeInMillis = calendar.timeInMillis
        refresh()
    }

    val dayOfMonth: Int
        get() = calendar[Calendar.DAY_OF_MONTH]

    val dayOfWeek: Int
        get() = calendar[Calendar.DAY_OF_WEEK]

    val dayOfYear: Int
        get() = calendar[Calendar.DAY_OF_YEAR]

    val year: Int
        get() = calendar[Calendar.YEAR]

    /**
     * Converted back to start at 1, matching the three-argument constructor.
     */
    val month: Int
        get() = calendar[Calendar.MONTH] + 1

    fun refresh(): CalendarDate {
        // Cloning keeps calendar and defaultCalendar independent, so edits to one are not seen in
        // the other.
        calendar = defaultCalendar.clone() as Calendar
        return this
    }

    /**
     * mWeek sets how many rows of seven days are built; cells run on past the month's end into the
     * next month while rows remain.
     */
    fun getMonthGrid(mWeek: Int): Array<Array<DayCell>> {
        var inMonth = false
        // The local copy shadows the property so the walk below never moves this instance's date.
        val calendar = calendar.clone() as Calendar
        calendar[Calendar.DATE] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val selectedDayOfMonth = dayOfMonth
        // Steps back to the Sunday on or before the 1st, since DAY_OF_WEEK is 1 for Sunday; if the
        // 1st is a Wednesday (4), the grid starts three days earlier.
        calendar.add(Calendar.DATE, 1 - CalendarUtils.getDayOfWeek(calendar))
        val now = Calendar.getInstance()
        val curYear = CalendarUtils.getYear(now)
        val curMonth = CalendarUtils.getMonth(now)
        val curDayOfMonth = CalendarUtils.getDayOfMonth(now)
        return Array(mWeek) {
            Array(7) {
                val year = CalendarUtils.getYear(calendar)
                val month = CalendarUtils.getMonth(calendar)
                val day = CalendarUtils.getDayOfMonth(calendar)
                // The first day numbered 1 met in the walk is the month's start and the second is
                // the next month's start, so only cells between them are in month; leading days
                // from the previous month are never numbered 1.
                if (!inMonth && 1 == day) {
                    inMonth = true
                } else if (inMonth && 1 == day) {
                    inMonth = false
                }
                // isToday compares with the wall clock read once above, while the selected flag
                // needs both the day number and the in-month state, so the same number in a
                // neighbouring month is not selected.
                DayCell(day,
                        calendar[Calendar.DAY_OF_WEEK],
                        calendar.timeInMillis,
                        inMonth,
                        curDayOfMonth == day && curMonth == month && curYear == year,
                        inMonth &&
                                (selectedDayOfMonth == day)).apply {
                    // Advancing only after each cell is built keeps every cell's values at its own
                    // day.
                    calendar.add(Calendar.DATE, 1)
                }
            }
        }
    }

    /**
     * One cell of the month grid; isMarked and isHighlighted start false and change only after
     * construction.
     */
    class DayCell @JvmOverloads constructor(
            var dayOfMonth: Int = 0,
            private val dayOfWeek: Int = 0,
            var timeInMillis: Long = 0,
            var currentMonth: Boolean = true,
            var isToday: Boolean = false,
            var isSelectedDay: Boolean = false) {

        var isMarked: Boolean = false
        var isHighlighted: Boolean = false

        override fun toString(): String {
            return "dayOfMonth=$dayOfMonth, dayOfWeek=$dayOfWeek, timeInMillis=$timeInMillis, currentMonth=$currentMonth"
        }

        override fun equals(other: Any?): Boolean {
            if (other === this) return true

            if (other !is DayCell) return false

            // Equality covers all flags including the mutable marked and highlighted ones, and
            // hashCode mirrors the same fields, so changing a flag changes both.
            return (dayOfMonth == other.dayOfMonth
                    && dayOfWeek == other.dayOfWeek
                    && timeInMillis == other.timeInMillis
                    && currentMonth == other.currentMonth
                    && isToday == other.isToday
                    && isSelectedDay == other.isSelectedDay
                    && isMarked == other.isMarked
                    && isHighlighted == other.isHighlighted
                    )
        }

        override fun hashCode(): Int {
            var result = dayOfMonth
            result = 31 * result + dayOfWeek
            // Folds the 64-bit time into 32 bits by xoring its high half into its low half.
            result = 31 * result +
                    (timeInMillis xor (timeInMillis ushr 32)).toInt()
            result = 31 * result + if (currentMonth) 1 else 0
            result = 31 * result + if (isToday) 1 else 0
            result = 31 * result + if (isSelectedDay) 1 else 0
            result = 31 * result + if (isMarked) 1 else 0
            result = 31 * result + if (isHighlighted) 1 else 0
            return result
        }
    }
}
