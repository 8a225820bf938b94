package com.evdarix.deskclock.ui

import android.os.Looper
import android.view.View
import android.widget.Button
import com.evdarix.deskclock.DeskClock
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.DeskclockSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** First start asks for privacy consent, which is remembered; later starts show the splash for 2 s, which Back cancels. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun privacyPromptOnceThenSplash() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(first.findViewById<View>(R.id.btn_privacy_check) != null)
        first.findViewById<Button>(R.id.btn_privacy_check).performClick()
        assertEquals(DeskClock::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)
        assertTrue(DeskclockSettings.isPrivacyAccepted())

        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(second.findViewById<View>(R.id.btn_privacy_check))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(second).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(DeskClock::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)

        // Back during the splash: DeskClock is not opened afterwards.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun leavingTheSplashDropsItsPendingLaunch() {
        DeskclockSettings.markPrivacyAccepted()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // nothing is left on the main thread holding the closed splash
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }
}
