/*
 * Callback for a tapped day, given the previous and the new selection; either may be null.
 */
package com.evdarix.deskclock.calendar

import com.evdarix.deskclock.data.CalendarDate

/** Told by CalendarMonth when a day is tapped: the day selected before and the tapped one. */
interface DayClickListener {
    fun onDayClick(pre: CalendarDate.DayCell?, cur: CalendarDate.DayCell?)
}
