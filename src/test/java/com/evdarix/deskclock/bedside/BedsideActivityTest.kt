/*
 * Opens BedsideActivity and reads its time from the hour and minute FlipNumbersViews. Each view's
 * TextView children are joined into an "hhmm" string and compared with the current time. Moving
 * the default time zone and broadcasting ACTION_TIME_TICK checks that the display follows. The
 * Wi-Fi button is checked both when WifiManager can switch the radio and when it cannot, in which
 * case a wireless settings screen must be started. The default zone is saved when the test object
 * is built and restored after each test.
 */
package com.evdarix.deskclock.bedside

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.widget.TextView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ui.FlipNumbersView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/** The bedside clock opened as the menu opens it: its digits follow the time, its Wi-Fi button the radio. */
@RunWith(RobolectricTestRunner::class)
class BedsideActivityTest {
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private val zone = TimeZone.getDefault()
    /**
     * A field initializer, so each test method gets a newly built activity.
     */
    private val activity = Robolectric.buildActivity(BedsideActivity::class.java).setup().get()

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    /**
     * Joins every digit view of the hour layout, then the minute layout. For example, 19:05 shows
     * as "0705".
     */
    private fun shown(): String = listOf(R.id.hour_layout, R.id.minute_layout).joinToString("") { id ->
        val view = activity.findViewById<FlipNumbersView>(id)
        (0 until view.childCount).joinToString("") { (view.getChildAt(it) as TextView).text }
    }

    /** The time as the clock shows it (12-hour mode by default), read before and after the view. */
    private fun assertShowsNow() {
        // Created on every call, so it uses whichever default time zone is current, including the
        // one the test sets.
        val format = SimpleDateFormat("hhmm")
        val before = format.format(Date())
        val text = shown()
        // The minute may roll over while the views are read. The display passes if it matches the
        // time read either just before or just after.
        assertTrue(text + " " + before, text == before || text == format.format(Date()))
    }

    @Test
    fun showsTheCurrentTimeAndFollowsIt() {
        assertShowsNow()
        // Eight and a half hours ahead: every digit changes; the clock follows at the next tick.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:30"))
        // The tick only goes out as a broadcast; idling delivers it to the activity's receiver,
        // which redraws the digits.
        activity.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertShowsNow()
    }

    @Test
    fun wifiButtonSwitchesTheRadio() {
        val wifi = activity.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The radio starts off, so the first click must switch it on and the second off again.
        wifi.isWifiEnabled = false
        activity.findViewById<android.view.View>(R.id.btn_wifi).performClick()
        assertTrue(wifi.isWifiEnabled)
        activity.findViewById<android.view.View>(R.id.btn_wifi).performClick()
        assertEquals(false, wifi.isWifiEnabled)
    }

    @Test
    fun wifiButtonOpensTheWifiSettingsWhenTheRadioCannotBeSwitched() {
        val wifi = activity.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The radio is made non-switchable. Settings is made resolvable so that a settings intent
        // has a target.
        shadowOf(wifi).setWifiModifiable(false)
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_SETTINGS),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Settings" } })
        activity.findViewById<android.view.View>(R.id.btn_wifi).performClick()
        // The expected screen is the wireless settings, read from activities started through the
        // application context.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity.application).nextStartedActivity?.action)
    }
}
