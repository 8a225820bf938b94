/*
 * Module-internal callback that carries a tapped day's week, day view and cell, any of which may
 * be null.
 */
package com.evdarix.deskclock.calendar

import com.evdarix.deskclock.data.CalendarDate

/** A day's tap passed up the grid: CalendarDay to its CalendarWeek, the week to CalendarMonth. */
internal interface OnInternalDayClickListener {
    fun onDayClick(week: CalendarWeek?, day: CalendarDay?, dayCell: CalendarDate.DayCell?)
}
