/*
 * Shows CalendarFragment in a bare activity with alarms stored straight through Alarm.addAlarm,
 * then works the month grid. A loader queries alarms off the main thread, so every check after a
 * store or change goes through waitFor. waitFor pumps the main looper until the condition holds or
 * 10 s pass. Day cells are CalendarDay views inside the month's week rows. Alarm rows are found by
 * stable item id in the RecyclerView. Editors open as dialogs read through
 * ShadowDialog.getLatestDialog.
 */
package com.evdarix.deskclock.calendar

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.evdarix.deskclock.AdapterBase
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.items.AlarmItemHolder
import com.evdarix.deskclock.alarms.subview.SetAlarmTimeRangeSubView
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ui.DaySelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The calendar tab: alarm marks on the month grid, the selected day's alarms, the schedule editor. */
@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest {
    private lateinit var activity: Activity
    private lateinit var page: CalendarFragment
    /** A day of this month other than today. */
    private val target = if (Calendar.getInstance()[Calendar.DAY_OF_MONTH] > 15) 3 else 20

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
    }

    private fun show() {
        page = CalendarFragment()
        activity.fragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    /** Runs the main looper until the loader's background query has delivered and cond holds. */
    private fun waitFor(cond: () -> Boolean) {
        // Wall-clock time, because the loader's query runs on another thread that idling alone
        // cannot drive.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    private fun dayView(dayOfMonth: Int): CalendarDay {
        val weeks = page.view!!.findViewById<CalendarMonth>(R.id.calendar_month).weekContainer!!
        // Flattens all week rows of seven cells. Only a cell in the shown month may match, since
        // the grid can show the same day number from a neighbouring month.
        return (0 until weeks.childCount).flatMap { w -> (0 until 7).map { (weeks.getChildAt(w) as ViewGroup).getChildAt(it) as CalendarDay } }
                .first { it.day!!.currentMonth && it.day!!.dayOfMonth == dayOfMonth }
    }

    /**
     * A getter that finds the list on every access, so it always reflects the current view.
     */
    private val list get() = page.view!!.findViewById<RecyclerView>(R.id.alarms_recycler_view)

    /**
     * Keeps only item ids that have a stored alarm, so other adapter rows never count as alarms.
     */
    private fun alarmRows() = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemId(it) }
            .filter { id -> Alarm.getAlarm(activity.contentResolver, id) != null }

    /**
     * findViewHolderForItemId only finds the row if the adapter has stable ids and the row is
     * bound; otherwise !! throws.
     */
    private fun row(id: Long): View = list.findViewHolderForItemId(id)!!.itemView

    private fun item(id: Long) = (list.adapter as AdapterBase<*>).findItemById(id) as AlarmItemHolder

    /** The schedule editor's start and end row. */
    private fun rangeRow(editor: Dialog) = editor.findViewById<ViewGroup>(R.id.sub_container).let { rows ->
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it is SetAlarmTimeRangeSubView }
    } as SetAlarmTimeRangeSubView

    private fun storeSchedule(hour: Int): Alarm {
        // Today's time of day on the target day; start and end are the same instant.
        val day = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, target) }
        val alarm = Alarm().apply { sceneType = 1; label = "Dentist"; this.hour = hour; startTime = day.timeInMillis; endTime = startTime }
        // The id the test uses comes from the alarm that addAlarm returns.
        return Alarm.addAlarm(activity.contentResolver, alarm)
    }

    @Test
    fun storedAlarmMarksItsDayListsOnItAndDeletingItClearsTheMark() {
        val alarm = storeSchedule(10)
        show()
        val day = dayView(target)
        waitFor { day.day!!.isHighlighted }
        assertEquals(View.VISIBLE, day.findViewById<View>(R.id.red_dot).visibility)
        // Today is selected at first, so the target day's alarm is marked on the grid but not
        // listed.
        assertTrue(alarmRows().isEmpty())

        day.performClick()
        waitFor { alarmRows() == listOf(alarm.id) }
        // A tap expands the row; its delete button only exists once it is expanded.
        row(alarm.id).performClick()
        waitFor { row(alarm.id).findViewById<View?>(R.id.delete) != null }
        // Edit opens the alarm in its scene's editor.
        row(alarm.id).findViewById<View>(R.id.edit_alarm).performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        // Edit opens the schedule editor starting on the alarm's day.
        assertEquals(target, rangeRow(ShadowDialog.getLatestDialog()).getStartCalendar()[Calendar.DAY_OF_MONTH])
        ShadowDialog.getLatestDialog().dismiss()

        // Deleting clears the day's highlight and red dot and empties the list.
        row(alarm.id).findViewById<View>(R.id.delete).performClick()
        waitFor { !day.day!!.isHighlighted }
        assertEquals(View.GONE, day.findViewById<View>(R.id.red_dot).visibility)
        assertTrue(alarmRows().isEmpty())
    }

    @Test
    fun oneAlarmIsExpandedAtATimeAndSwitchingThemOffUnhighlightsTheirDay() {
        val first = storeSchedule(10)
        val second = storeSchedule(11)
        show()
        val day = dayView(target)
        day.performClick()
        // Both alarms are listed, the 10 o'clock one first.
        waitFor { alarmRows() == listOf(first.id, second.id) }
        row(first.id).performClick()
        assertTrue(item(first.id).isExpanded())
        row(second.id).performClick()
        assertTrue(item(second.id).isExpanded())
        // Expanding the second collapses the first: only one row is expanded at a time.
        assertFalse(item(first.id).isExpanded())

        waitFor { row(second.id).findViewById<View?>(R.id.delete) != null }
        row(second.id).findViewById<CompoundButton>(R.id.onoff).isChecked = false
        // A switched-off alarm stays stored and listed, and the day stays highlighted while the
        // first is still on.
        waitFor { !Alarm.getAlarm(activity.contentResolver, second.id)!!.enabled && alarmRows().size == 2 }
        assertTrue(day.day!!.isHighlighted)
        row(first.id).findViewById<CompoundButton>(R.id.onoff).isChecked = false
        waitFor { !day.day!!.isHighlighted }
        // With both off the day is no longer highlighted, but it stays marked because alarms are
        // still stored for it.
        assertTrue(day.day!!.isMarked)
    }

    @Test
    fun tappingTheSelectedDayOpensTheScheduleEditorForItAndDoneMarksIt() {
        show()
        val day = dayView(target)
        // The first tap selects the day; the second tap on the already selected day opens the
        // editor.
        day.performClick()
        day.performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val editor = ShadowDialog.getLatestDialog()
        val range = rangeRow(editor)
        assertEquals(target, range.getStartCalendar()[Calendar.DAY_OF_MONTH])
        // The new schedule starts on the tapped day at 9 o'clock.
        assertEquals(9, range.getStartCalendar()[Calendar.HOUR_OF_DAY])

        editor.findViewById<View>(R.id.done).performClick()
        waitFor { day.day!!.isHighlighted }
        // Done stores one alarm of scene type 1 and highlights its day.
        assertEquals(1, Alarm.getAlarms(activity.contentResolver).single().sceneType)

        // The fab opens the editor for today.
        page.onFabClick(ImageView(activity))
        // Identity check: waits for a dialog other than the previous editor.
        waitFor { ShadowDialog.getLatestDialog() !== editor }
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_MONTH],
                rangeRow(ShadowDialog.getLatestDialog()).getStartCalendar()[Calendar.DAY_OF_MONTH])
    }

    @Test
    fun monthTitlePicksAnotherMonthAndTheDayTitleGoesBackToToday() {
        show()
        val view = page.view!!
        val monthTitle = view.findViewById<TextView>(R.id.month_title)
        val format = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        // Moves to the first of next month and then to the target day.
        val next = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }
        next.set(Calendar.DAY_OF_MONTH, target)
        monthTitle.performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<DaySelector>(R.id.day_selector).setTime(next)
            findViewById<View>(R.id.done).performClick()
        }
        // The month title shows year and month as yyyy-MM, and the picked day becomes the selected
        // day.
        assertEquals(format.format(next.time), monthTitle.text.toString())
        assertTrue(dayView(target).day!!.isSelectedDay)

        // Tapping the day title returns to today's month.
        view.findViewById<View>(R.id.day_title).performClick()
        assertEquals(format.format(Date()), monthTitle.text.toString())
    }
}
