/*
 * Drives the main DeskClock screen: which clock frame shows for the chosen style, a tap on the
 * analog face switching to another theme, tabs selecting pager pages, the menu opening timer and
 * stopwatch pages that run from the fab and hide on Back, the menu's ad slot, and the permission
 * flow on start. Each test begins with cleared default preferences and the theme store marked as
 * shown. start() grants the permissions before building the activity, and every UI step is
 * followed by idling the main looper so posted and delayed work has run.
 */
package com.evdarix.deskclock

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.utils.PrefStore
import com.evdarix.deskclock.ad.FlowAdView
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.data.DeskclockSettings
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.evdarix.deskclock.stopwatch.StopwatchFragment
import com.evdarix.deskclock.timer.TimerFragment
import com.evdarix.deskclock.ui.MainDropDownMenuLayout
import com.evdarix.deskclock.uidata.UiDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The main screen: its clock frame, its tabs, the menu with its ad slot, the timer and stopwatch pages on the fab and Back, and the permissions asked on start. */
@RunWith(RobolectricTestRunner::class)
class DeskClockTest {
    /**
     * The permissions the screen asks for on start; granting both in start() lets it go on without
     * asking.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR)

    @Before
    fun setUp() {
        PrefStore.getStore(PrefStore.getDefaultSpName()).edit().clear().commit()
        // The clear above also wipes this flag, so it is set again before every test.
        DeskclockSettings.setThemeStoreShown()
    }

    /**
     * Moves the main looper forward by ms, 1 s by default, and runs every task due within that
     * window, delayed posts included.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun start(): DeskClock {
        // The grant comes before the activity is built, so the start-up check already finds both
        // permissions.
        shadowOf(AppContext.getContext() as Application).grantPermissions(*permissions)
        return Robolectric.buildActivity(DeskClock::class.java).setup().get().also { idle() }
    }

    /**
     * Menu items exist only once the overflow button has opened the menu; idling after each click
     * lets the menu and the page transaction finish.
     */
    private fun openFromMenu(deskClock: DeskClock, itemId: Int) {
        deskClock.findViewById<View>(R.id.iv_more).performClick()
        idle()
        deskClock.findViewById<View>(itemId).performClick()
        idle()
    }

    @Test
    fun theClockFrameShowsTheChosenStyleAndItsFaceFlipsToTheNextTheme() {
        // The style is stored in the data model before the screen is built, and the screen reads
        // it on create.
        DataModel.getDataModel().setClockStyle(DataModel.ClockStyle.DIGITAL)
        assertEquals(View.VISIBLE, start().findViewById<View>(R.id.digital_clock).visibility)

        DataModel.getDataModel().setClockStyle(DataModel.ClockStyle.ANALOG)
        val deskClock = start()
        assertEquals(View.GONE, deskClock.findViewById<View>(R.id.digital_clock).visibility)
        // the built-in face, or the themed one when the theme has a dial
        val face = listOf(R.id.analog_clock, R.id.clock_view).map { deskClock.findViewById<View>(it) }
                .single { it.visibility == View.VISIBLE }
        // The theme is identified by its package name, and a tap on the visible face must move to
        // a different one.
        val before = ThemeRegistry.getCurrentPackageName()
        face.performClick()
        idle()
        assertNotEquals(before, ThemeRegistry.getCurrentPackageName())
    }

    @Test
    fun aStartedTimerKeepsCountingWhileTheStopwatchIsOpened() {
        val deskClock = start()
        openFromMenu(deskClock, R.id.menu_item_timer)
        val timer = deskClock.fragmentManager.findFragmentByTag(TimerFragment::class.java.name) as TimerFragment
        // One minute on the picker; the fab click below starts the countdown.
        timer.view!!.findViewById<NumberPicker>(R.id.timer_minutes).value = 1
        deskClock.findViewById<View>(R.id.fab).performClick()
        idle()
        // Opening the stopwatch and then the timer again must reuse the same fragment with its
        // countdown still running: after the fab, about 5 s of simulated time pass (five 1 s
        // idles), leaving about 55,000 ms, inside 1..59,000.
        openFromMenu(deskClock, R.id.menu_item_stopwatch)
        openFromMenu(deskClock, R.id.menu_item_timer)
        assertSame(timer, deskClock.fragmentManager.findFragmentByTag(TimerFragment::class.java.name))
        assertTrue(timer.isRunning && timer.getRemaining() in 1..59_000)
    }

    @Test
    fun tappingATabSelectsItsPage() {
        val deskClock = start()
        val tabs = deskClock.findViewById<TabLayout>(R.id.tabs)
        val pager = deskClock.findViewById<ViewPager>(R.id.desk_clock_pager)
        // Index 1 is the calendar tab; selecting it has to update both UiDataModel and the pager's
        // current item.
        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals(UiDataModel.Tab.CALENDAR, UiDataModel.getUiDataModel().getSelectedTab())
        assertEquals(1, pager.currentItem)
        tabs.getTabAt(0)!!.select()
        idle()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun menuOpensTheStopwatchWhichRunsOnTheFabAndBackClosesIt() {
        val deskClock = start()
        deskClock.findViewById<View>(R.id.iv_more).performClick()
        idle()
        // the menu's ad slot shows the ad (unit ad6) the screen requested on start
        assertTrue(deskClock.findViewById<MainDropDownMenuLayout>(R.id.dropdown_menu).adContainer!!.getChildAt(0) is FlowAdView)
        deskClock.findViewById<View>(R.id.menu_item_stopwatch).performClick()
        idle()
        val page = deskClock.fragmentManager.findFragmentByTag(StopwatchFragment::class.java.name)
        assertTrue(page is StopwatchFragment && page.isAdded)
        val time = page!!.view!!.findViewById<TextView>(R.id.stopwatch_time)
        val before = time.text.toString()
        // The fab starts the stopwatch, and 1.5 s of simulated time must change the displayed
        // time.
        deskClock.findViewById<View>(R.id.fab).performClick()
        idle(1500)
        assertNotEquals(before, time.text.toString())

        // Back hides the stopwatch fragment without removing it and brings the pager back into
        // view.
        deskClock.onBackPressed()
        idle()
        assertTrue(page.isHidden)
        assertEquals(View.VISIBLE, deskClock.findViewById<View>(R.id.desk_clock_pager).visibility)
    }

    @Test
    fun whenAReasonMayBeShownTheRationaleComesFirstAndItsOkAsks() {
        // With a rationale allowed for the calendar permission, the screen shows its rationale
        // dialog first and requests nothing until OK is pressed.
        shadowOf(AppContext.getContext().packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, true)
        val deskClock = Robolectric.buildActivity(DeskClock::class.java).setup().get()
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(deskClock.getString(R.string.permission_ration_tips), shadowOf(rationale).message)
        assertNull(shadowOf(deskClock).lastRequestedPermission)
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(shadowOf(deskClock).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_CALENDAR))
    }

    @Test
    fun refusedPermissionsCloseTheScreen() {
        val deskClock = Robolectric.buildActivity(DeskClock::class.java).setup().get()
        val request = shadowOf(deskClock).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_CALENDAR))
        // Every requested permission is refused, which must finish the screen.
        deskClock.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(deskClock.isFinishing)
    }
}
