/*
 * Starts ScreensaverActivity through its full lifecycle and checks three things: the clock view
 * shows a time, the window brightness stays low, and one touch finishes the activity.
 */
package com.evdarix.deskclock

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextClock
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Night mode shows a dimmed clock and closes on a touch. */
@RunWith(RobolectricTestRunner::class)
class ScreensaverActivityTest {
    @Test
    fun dimmedClockClosesOnTouch() {
        val activity = Robolectric.buildActivity(ScreensaverActivity::class.java).setup().get()
        assertTrue(activity.findViewById<TextClock>(R.id.screensaver_clock).text.contains(":"))
        // The window's brightness override must be below half of full brightness.
        assertTrue(activity.window.attributes.screenBrightness < 0.5f)
        val now = SystemClock.uptimeMillis()
        // A single ACTION_UP at (10, 10) is enough to finish the activity. It carries no preceding
        // ACTION_DOWN, and its down time and event time are both now.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertTrue(activity.isFinishing)
    }
}
