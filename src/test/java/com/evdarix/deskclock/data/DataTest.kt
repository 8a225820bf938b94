/*
 * Exercises three parts of the data layer against Robolectric's application. DeskclockSettings
 * values are written and read back. NotificationChannels registers a channel with the system
 * NotificationManager and returns the same id on a second lookup. CalendarDate lays out a month
 * grid whose weeks start on Sunday.
 */
package com.evdarix.deskclock.data

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import com.android.absbase.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer as the app's Application sets it up (AppContext from BaseApplication.onCreate). */
@RunWith(RobolectricTestRunner::class)
class DataTest {

    @Test
    fun settingIsStoredAndReadBack() {
        // White is the value before anything is stored, so this line relies on the preference
        // store being fresh for this test.
        assertEquals(Color.WHITE, DeskclockSettings.bedsideColor)
        DeskclockSettings.setBedsideColor(Color.RED)
        assertEquals(Color.RED, DeskclockSettings.bedsideColor)
        DeskclockSettings.dailyCount = 3
        assertEquals(3, DeskclockSettings.dailyCount)
    }

    @Test
    fun channelIsRegisteredWithTheSystem() {
        // The lookup registers the channel as a side effect; the repeated call must give the same
        // id rather than a new channel.
        val id = NotificationChannels.getChannelId("alarm")
        val manager = AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(manager.getNotificationChannel(id))
        assertEquals(id, NotificationChannels.getChannelId("alarm"))
    }

    @Test
    fun monthGridStartsOnTheWeekOfTheFirst() {
        // 1 December 2026 is a Tuesday: the grid starts on Sunday 29 November
        val grid = CalendarDate(2026, 12, 15).getMonthGrid(6)
        assertEquals(29, grid[0][0].dayOfMonth)
        assertFalse(grid[0][0].currentMonth)
        assertEquals(1, grid[0][2].dayOfMonth)
        assertTrue(grid[0][2].currentMonth)
        assertTrue(grid[2][2].isSelectedDay)
        assertEquals(15, grid[2][2].dayOfMonth)
        assertFalse(grid[4][6].currentMonth)
    }
}
