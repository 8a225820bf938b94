/*
 * Tests the scheduling cycle of JobAssignmentService: an added task runs when the service starts,
 * the service arms an alarm for the task's interval, firing that alarm starts the service again,
 * and a start within the interval runs nothing. The last run time sits in default preferences and
 * the service reads the wall clock, so the test rewinds the stored time instead of moving a clock.
 * A second test shows that a non-interactive screen leaves no alarm.
 */
package com.android.absbase.service

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.android.absbase.AppContext
import com.android.absbase.utils.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class JobAssignmentServiceTest {

    private val context: Context get() = AppContext.getContext()
    /**
     * A getter, so each access reads the alarm manager's shadow afresh.
     */
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Creates and starts the service, then idles every looper but the main one, since the tasks
     * run on a background looper; when this returns the tasks have run.
     */
    private fun runService(intent: Intent) {
        Robolectric.buildService(JobAssignmentService::class.java, intent).create().startCommand(0, 1)
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
    }

    @Test
    fun addedTaskRunsWhenItsAlarmFires() {
        val runs = ArrayList<Long>()
        // A 60 s interval, always ready to run; each run records the wall-clock time.
        JobAssignmentService.addTask(object : JobAssignmentService.JobAssignmentTask {
            override val interval = 60_000L
            override fun shouldRun() = true
            override fun run() {
                runs.add(System.currentTimeMillis())
            }
        })
        runService(Intent(context, JobAssignmentService::class.java))
        assertEquals(1, runs.size)

        // the service armed its alarm for the task's interval; when it fires the service runs again
        val alarm = alarms.nextScheduledAlarm!!
        // The alarm must fall 50 to 60 s after the run: for a run at t, a trigger at t + 60,000
        // passes and one at t + 49,000 fails.
        assertTrue(alarm.triggerAtTime - runs[0] in 50_000L..60_000L)
        // a minute later (the service reads the wall clock, so the last run is moved back)
        PrefStore.getDefaultStore().putLong("LAST_ASSIGNMENT_RUN_TIME", runs[0] - 60_000L)
        // Storing run time minus 60,000 makes exactly one interval look elapsed by now. Sending
        // the alarm's PendingIntent and idling the main looper produces a service start, whose
        // intent is taken from the shadow application and run.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        runService(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        assertEquals(2, runs.size)

        // a run within the interval runs nothing
        runService(Intent(context, JobAssignmentService::class.java))
        // The stored last run is now the second run, well under 60 s ago, so this start runs
        // nothing and the count stays 2.
        assertEquals(2, runs.size)
    }

    @Test
    fun screenOffCancelsTheAlarm() {
        // With the screen non-interactive, the service leaves no alarm scheduled.
        shadowOf(context.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager).setIsInteractive(false)
        runService(Intent(context, JobAssignmentService::class.java))
        assertNull(alarms.nextScheduledAlarm)
    }
}
