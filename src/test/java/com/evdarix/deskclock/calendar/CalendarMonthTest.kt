/*
 * Checks the calendar month view against grids built by CalendarDate. A grid sized to the view's
 * row count goes to setMonth, and each DayCell's view is found by its row among weekContainer's
 * children and then by its column within that CalendarWeek. Tapping a day must report the previous
 * and the new cell through onDayClickListener, move the isSelectedDay flag, and make the tapped
 * day's week the selectedWeek. A month shown with no selected day reports null as the previous
 * cell.
 */
package com.evdarix.deskclock.calendar

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.CalendarDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The month grid of the calendar tab: today marked, a day's alarm dot, a tapped day selected. */
@RunWith(RobolectricTestRunner::class)
class CalendarMonthTest {

    @Test
    fun gridMarksTodayAndSelectsTappedDay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.calendar_fragment, null)
        val month = root.findViewById<CalendarMonth>(R.id.calendar_month)
        val grid = CalendarDate().getMonthGrid(month.row)
        // This is any day of the shown month other than today, so the tap below moves the
        // selection away from today; marking it highlighted is what should make its red dot
        // visible.
        val other = grid.flatten().first { it.currentMonth && !it.isToday }
        other.isHighlighted = true
        month.setMonth(grid)

        // Maps a cell to its view: the grid row index picks the CalendarWeek in weekContainer, and
        // the cell's column in that row picks the CalendarDay. The view tree must therefore mirror
        // the grid one to one.
        fun viewOf(cell: CalendarDate.DayCell): CalendarDay {
            val row = grid.indexOfFirst { it.contains(cell) }
            val week = month.weekContainer!!.getChildAt(row) as CalendarWeek
            return week.getChildAt(grid[row].indexOf(cell)) as CalendarDay
        }
        val today = grid.flatten().single { it.isToday }
        val todayView = viewOf(today)
        // Today's number uses the day view's own bgDrawable as its background, and today carries
        // no dot because only the other cell was highlighted.
        assertSame(todayView.bgDrawable, todayView.findViewById<TextView>(R.id.day).background)
        assertEquals(View.GONE, todayView.findViewById<View>(R.id.red_dot).visibility)
        val otherView = viewOf(other)
        assertEquals(other.dayOfMonth.toString(), otherView.findViewById<TextView>(R.id.day).text.toString())
        assertEquals(View.VISIBLE, otherView.findViewById<View>(R.id.red_dot).visibility)

        val clicks = ArrayList<Pair<CalendarDate.DayCell?, CalendarDate.DayCell?>>()
        // Each (previous, current) pair is recorded in order, so the assertion also catches a
        // repeated or a missing callback.
        month.onDayClickListener = object : DayClickListener {
            override fun onDayClick(pre: CalendarDate.DayCell?, cur: CalendarDate.DayCell?) {
                clicks.add(pre to cur)
            }
        }
        otherView.performClick()
        // Today is reported as the previous cell, which means the fresh grid starts with today
        // selected. After the tap, the flag has moved to the tapped cell.
        assertEquals(listOf(today to other), clicks)
        assertTrue(other.isSelectedDay)
        assertFalse(today.isSelectedDay)
        // The week holding the selection is the one the collapsing header pins.
        assertSame(otherView.parent, month.selectedWeek)
    }

    @Test
    fun monthWithNoSelectedDayKeepsNoneFromTheLastMonth() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val month = LayoutInflater.from(activity).inflate(R.layout.calendar_fragment, null)
                .findViewById<CalendarMonth>(R.id.calendar_month)
        month.setMonth(CalendarDate().getMonthGrid(month.row))
        // A month shown with no selected day and without today.
        val next = CalendarDate().getMonthGrid(month.row)
        // Clearing both flags on every cell leaves the new month with nothing selected, so the
        // view must not carry over today's selection from the first month.
        next.flatten().forEach { it.isSelectedDay = false; it.isToday = false }
        month.setMonth(next)

        val clicks = ArrayList<Pair<CalendarDate.DayCell?, CalendarDate.DayCell?>>()
        month.onDayClickListener = object : DayClickListener {
            override fun onDayClick(pre: CalendarDate.DayCell?, cur: CalendarDate.DayCell?) {
                clicks.add(pre to cur)
            }
        }
        // Row 2, column 3 is any cell inside the grid. next[2][3] is the same object the view
        // holds, which is why the pair compares equal.
        val week = month.weekContainer!!.getChildAt(2) as CalendarWeek
        week.getChildAt(3).performClick()
        assertEquals(listOf(null to next[2][3]), clicks)
    }
}
