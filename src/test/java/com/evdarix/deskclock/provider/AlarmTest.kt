/*
 * A plain JVM unit test, without Robolectric, of Alarm.getNextAlarmTime and occursOn, using times
 * built by a local helper. getNextAlarmTime returns the first ring strictly after the given time,
 * or -1 once the alarm is disabled. repeatMode selects what decides the rings: weekdays, a list of
 * extra times with early and delayed reminders, a date range, or a monthly start date.
 */
package com.evdarix.deskclock.provider

import com.evdarix.deskclock.data.Weekdays
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

/** When an alarm rings, from its repeat mode, days, date, times and reminders. */
class AlarmTest {

    /**
     * clear() zeroes seconds and milliseconds so results compare exactly. month is the zero-based
     * Calendar constant, and the default time zone is used.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0): Long {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month, day, hour, minute)
        return calendar.timeInMillis
    }

    @Test
    fun repeatingAlarmRingsOnItsNextDay() {
        // Tuesday 15 December 2026, 10:00: Monday and Wednesday at 07:30 ring on Wednesday.
        val alarm = Alarm()
        alarm.hour = 7
        alarm.minutes = 30
        alarm.repeatMode = 2
        alarm.weekdays = Weekdays.fromCalendarDays(Calendar.MONDAY, Calendar.WEDNESDAY)
        // Walked through: Monday has already passed this week, so the next ring is Wednesday
        // 07:30, one day after Tuesday.
        assertEquals(at(2026, Calendar.DECEMBER, 16, 7, 30), alarm.getNextAlarmTime(at(2026, Calendar.DECEMBER, 15, 10, 0)))
        // Wednesday after the ring: next Monday.
        assertEquals(at(2026, Calendar.DECEMBER, 21, 7, 30), alarm.getNextAlarmTime(at(2026, Calendar.DECEMBER, 16, 7, 30)))
        alarm.enabled = false
        assertEquals(-1L, alarm.getNextAlarmTime(at(2026, Calendar.DECEMBER, 15, 10, 0)))
    }

    @Test
    fun listTimesAndRemindersGiveEachRing() {
        val alarm = Alarm()
        alarm.repeatMode = 1
        alarm.additional = "10:00,14:30"
        alarm.earlyReminder = "15"
        alarm.delayedReminder = "5"
        val now = at(2026, Calendar.DECEMBER, 15, 10, 0)
        // Each listed time also rings 15 minutes before and 5 minutes after. At 10:00 the 10:00
        // ring itself is not after now, so 10:05 comes next. From 10:05 the next ring is 14:15, 15
        // minutes before 14:30.
        assertEquals(at(2026, Calendar.DECEMBER, 15, 10, 5), alarm.getNextAlarmTime(now))
        assertEquals(at(2026, Calendar.DECEMBER, 15, 14, 15), alarm.getNextAlarmTime(at(2026, Calendar.DECEMBER, 15, 10, 5)))
    }

    @Test
    fun oneTimeAlarmRingsOnItsDateOnly() {
        val alarm = Alarm()
        alarm.hour = 9
        alarm.startTime = at(2026, Calendar.DECEMBER, 20)
        alarm.endTime = at(2026, Calendar.DECEMBER, 22)
        // With the default repeat mode the alarm rings on its start date at the set hour. The
        // range bounds occursOn at any time of day: noon on the 21st is inside, the 23rd is
        // outside.
        assertEquals(at(2026, Calendar.DECEMBER, 20, 9, 0), alarm.getNextAlarmTime(at(2026, Calendar.DECEMBER, 15)))
        assertTrue(alarm.occursOn(at(2026, Calendar.DECEMBER, 21, 12, 0)))
        assertFalse(alarm.occursOn(at(2026, Calendar.DECEMBER, 23)))
        // Monthly from its start date.
        alarm.repeatMode = 3
        // Monthly rings fall on the same day of later months; the same day in a month before the
        // start date does not count.
        assertTrue(alarm.occursOn(at(2027, Calendar.JANUARY, 20)))
        assertFalse(alarm.occursOn(at(2026, Calendar.NOVEMBER, 20)))
    }
}
