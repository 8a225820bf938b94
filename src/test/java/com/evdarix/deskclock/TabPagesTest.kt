/*
 * Hosts the stopwatch and timer pages in a plain activity and drives them the way a host would.
 * Clicks go to the page's onFabClick and onLeftButtonClick, and the test then reads visibility
 * back from a standalone fab and pair of buttons. After each page state change, the Host callback
 * pushes the page's current state into those views. Time moves only through idle(), which advances
 * the paused main looper's clock. Because of that, elapsed and remaining times are exact, e.g.
 * 1500 ms shows on the stopwatch as 00:01.xx.
 */
package com.evdarix.deskclock

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.evdarix.deskclock.stopwatch.StopwatchFragment
import com.evdarix.deskclock.timer.TimerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stopwatch and timer pages, driven by the fab and the left button as DeskClock hands them. */
@RunWith(RobolectricTestRunner::class)
class TabPagesTest {
    /**
     * Created fresh in setUp for each test; every page in a test shares these views.
     */
    private lateinit var activity: Activity
    private lateinit var fab: ImageView
    private lateinit var left: Button
    private lateinit var right: Button

    /** Records the flags and, like DeskClock for 9, refreshes the fab and buttons. */
    private inner class Host(val page: TabFragment) : ViewAnimationCallback {
        override fun applyAnimationFlags(flags: Int) {
            page.onUpdateFab(fab)
            page.onUpdateFabButtons(left, right)
        }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fab = ImageView(activity)
        left = Button(activity)
        right = Button(activity)
    }

    /**
     * Sets the callback before adding the page, so callbacks fired while the page starts already
     * have a host. commitNow makes page.view exist on return. The two update calls give the fab
     * and buttons their initial state.
     */
    private fun <T : TabFragment> show(page: T): T {
        page.animationCallback = Host(page)
        activity.fragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        page.onUpdateFab(fab)
        page.onUpdateFabButtons(left, right)
        return page
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due. This is how the
     * pages' periodic updates get to run.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun stopwatchStartsPausesAndResets() {
        val page = show(StopwatchFragment())
        val time = page.view!!.findViewById<TextView>(R.id.stopwatch_time)
        assertEquals("00:00.00", time.text.toString())
        assertEquals(View.VISIBLE, fab.visibility)

        // The first fab click starts the stopwatch. After 1.5 s of looper time the page is running
        // and the left button is hidden.
        page.onFabClick(fab)
        idle(1500)
        assertTrue(page.isRunning)
        assertEquals(View.INVISIBLE, left.visibility)
        // The second click pauses the stopwatch at 1.5 s, so the text starts with "00:01.". The
        // extra second of idling must not change it.
        page.onFabClick(fab)
        assertFalse(page.isRunning)
        val shown = time.text.toString()
        assertTrue(shown, shown.startsWith("00:01."))
        idle(1000)
        assertEquals(shown, time.text.toString())

        assertEquals(View.VISIBLE, left.visibility)
        // While paused, the visible left button resets the time to 00:00.00 and hides itself
        // again.
        page.onLeftButtonClick(left)
        assertEquals("00:00.00", time.text.toString())
        assertEquals(View.INVISIBLE, left.visibility)
    }

    @Test
    fun timerCountsDownAndNotifiesAtZero() {
        val page = show(TimerFragment())
        val view = page.view!!
        view.findViewById<NumberPicker>(R.id.timer_seconds).value = 3
        page.onFabClick(fab)
        // This local shadows the left button field: it is the timer's countdown text, not a
        // button.
        val left = view.findViewById<TextView>(R.id.timer_time)
        assertEquals(View.VISIBLE, left.visibility)
        assertEquals("00:03", left.text.toString())

        // After 1.2 s of a 3 s timer, 1.8 s remain. The test expects 00:02, so a partial second is
        // shown rounded up.
        idle(1200)
        page.onFabClick(fab)
        assertEquals("00:02", left.text.toString())
        // While paused, 5 s of looper time change nothing and post no notification.
        idle(5000)
        assertEquals("00:02", left.text.toString())
        val manager = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(0, manager.allNotifications.size)

        // Resuming with 1.8 s left and idling 2.5 s runs the timer out. It stops, posts exactly
        // one notification and shows the setup pickers again.
        page.onFabClick(fab)
        idle(2500)
        assertFalse(page.isRunning)
        assertEquals(1, manager.allNotifications.size)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.timer_setup).visibility)
    }

    @Test
    fun timerResetsWhilePausedAndIgnoresZero() {
        val page = show(TimerFragment())
        // With every picker at zero, the fab does not start the timer.
        page.onFabClick(fab)
        assertFalse(page.isRunning)

        page.view!!.findViewById<NumberPicker>(R.id.timer_minutes).value = 1
        // A one-minute timer is started and then paused, which makes the left button visible as a
        // reset.
        page.onFabClick(fab)
        page.onFabClick(fab)
        assertEquals(View.VISIBLE, left.visibility)
        page.onLeftButtonClick(left)
        // Reset clears duration to 0 and brings back the setup pickers.
        assertEquals(0L, page.duration)
        assertEquals(View.VISIBLE, page.view!!.findViewById<View>(R.id.timer_setup).visibility)
    }
}
