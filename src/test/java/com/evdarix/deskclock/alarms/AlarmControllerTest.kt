/*
 * Saves alarms through AlarmController and checks every place they land. The provider rows come
 * back through the alarm cursor loader and the Alarm and AlarmInstance lookups. The next scheduled
 * alarm is read from the AlarmManager shadow, and posted notifications from the
 * NotificationManager shadow. An alarm is fired by sending the PendingIntent the controller
 * scheduled and then idling the main looper. Reboot is covered by calling
 * AlarmStateManager.onReceive with ACTION_BOOT_COMPLETED. saveAlarm must write the new id back
 * into the Alarm it is given, because later steps look the alarm up by alarm.id.
 */
package com.evdarix.deskclock.alarms

import android.app.Activity
import android.app.AlarmManager
import android.app.Fragment
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.evdarix.deskclock.data.NotificationChannels
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.provider.AlarmInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Alarms saved from a tab through AlarmController: stored, scheduled, fired and deleted. */
@RunWith(RobolectricTestRunner::class)
class AlarmControllerTest {
    private lateinit var activity: Activity
    private lateinit var controller: AlarmController
    /**
     * A getter, so every read returns a shadow over the current AlarmManager state.
     */
    private val alarmManager get() = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val fragment = Fragment()
        // The fragment has no view and is added by tag only. commitNow attaches it before the
        // controller is built.
        activity.fragmentManager.beginTransaction().add(fragment, "tab").commitNow()
        // The same fragment fills the first and fourth arguments; the tests run with the other two
        // null.
        controller = AlarmController(fragment, null, null, fragment)
    }

    private fun dailyAlarm(): Alarm {
        val alarm = Alarm()
        alarm.sceneType = 3
        alarm.label = "Get up"
        alarm.remark = "Window open"
        alarm.hour = 7
        alarm.minutes = 30
        alarm.repeatMode = 1
        alarm.weekdays = Weekdays.ALL
        alarm.alert = Uri.parse("content://media/internal/audio/media/7")
        return alarm
    }

    @Test
    fun savedAlarmIsStoredListedAndScheduled() {
        controller.saveAlarm(dailyAlarm())

        // Runs the loader's query on the test thread. The same row is read as an Alarm and,
        // through AlarmInstance(cursor, true), as its instance.
        val cursor = Alarm.getAlarmsCursorLoader(activity).loadInBackground()!!
        assertTrue(cursor.moveToFirst())
        val stored = Alarm(cursor)
        assertEquals("Get up", stored.label)
        assertEquals("Window open", stored.remark)
        assertEquals(7, stored.hour)
        assertEquals(30, stored.minutes)
        assertEquals(Weekdays.ALL, stored.weekdays)
        assertEquals("content://media/internal/audio/media/7", stored.alert.toString())
        assertTrue(stored.hasInstance())
        val instance = AlarmInstance(cursor, true)
        assertEquals(stored.id, instance.alarmId)
        // The scheduled trigger time must equal the instance's time.
        assertEquals(instance.time, alarmManager.nextScheduledAlarm!!.triggerAtTime)
        // Exactly one row: a saved alarm yields one alarm with one instance.
        assertFalse(cursor.moveToNext())
        cursor.close()

        // An edit keeps the alarm's id.
        stored.label = "Wake"
        // Saving an alarm that already has an id updates that row in place. The label changes and
        // the count stays 1.
        controller.saveAlarm(stored)
        assertEquals("Wake", Alarm.getAlarm(activity.contentResolver, stored.id)!!.label)
        assertEquals(1, Alarm.getAlarms(activity.contentResolver).size)
    }

    @Test
    fun firedAlarmPostsItsNotificationAndIsScheduledAgain() {
        val alarm = dailyAlarm()
        controller.saveAlarm(alarm)
        val first = alarmManager.nextScheduledAlarm!!

        // Sends the scheduled PendingIntent as AlarmManager would at trigger time. Idling runs the
        // work it starts on the main looper.
        first.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        val notification = notifications[0]
        assertEquals("Get up", shadowOf(notification).contentTitle)
        assertEquals("Window open", shadowOf(notification).contentText)
        assertEquals(alarm.alert, notification.sound)
        // The notification must use the channel id registered for "Alarms".
        assertEquals(NotificationChannels.getChannelId("Alarms"), notification.channelId)
        // The next day's ring is set, one day after the first.
        val nextDay = Calendar.getInstance()
        nextDay.timeInMillis = first.triggerAtTime
        nextDay.add(Calendar.DAY_OF_MONTH, 1)
        assertEquals(nextDay.timeInMillis, AlarmInstance.getInstance(activity.contentResolver, alarm.id)!!.time)
        assertEquals(nextDay.timeInMillis, alarmManager.nextScheduledAlarm!!.triggerAtTime)
    }

    @Test
    fun bootSetsStoredAlarmsAgain() {
        controller.saveAlarm(dailyAlarm())
        val manager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancels with the same PendingIntent, so nothing stays scheduled and only the boot
        // receiver can set it again.
        manager.cancel(alarmManager.nextScheduledAlarm!!.operation)
        assertNull(alarmManager.nextScheduledAlarm)

        // The receiver is constructed and called directly; nothing is broadcast.
        AlarmStateManager().onReceive(activity, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNotNull(alarmManager.nextScheduledAlarm)
    }

    @Test
    fun deletingOrDisablingCancels() {
        val alarm = dailyAlarm()
        controller.saveAlarm(alarm)
        alarm.enabled = false
        // Saving the same object with enabled false removes both the scheduled alarm and the
        // instance row.
        controller.saveAlarm(alarm)
        assertNull(alarmManager.nextScheduledAlarm)
        assertNull(AlarmInstance.getInstance(activity.contentResolver, alarm.id))

        alarm.enabled = true
        controller.saveAlarm(alarm)
        assertNotNull(alarmManager.nextScheduledAlarm)
        // Deletion cancels the schedule and removes the stored alarm.
        controller.onDelete(alarm)
        assertNull(alarmManager.nextScheduledAlarm)
        assertNull(Alarm.getAlarm(activity.contentResolver, alarm.id))
    }
}
