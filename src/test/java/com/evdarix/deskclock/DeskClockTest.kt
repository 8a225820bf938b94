package com.evdarix.deskclock

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.utils.PrefStore
import com.evdarix.deskclock.ad.FlowAdView
import com.evdarix.deskclock.data.DeskclockSettings
import com.evdarix.deskclock.stopwatch.StopwatchFragment
import com.evdarix.deskclock.ui.MainDropDownMenuLayout
import com.evdarix.deskclock.uidata.UiDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The main screen: its tabs, the menu with its ad slot and the stopwatch page on the fab and Back, and the permissions asked on start. */
@RunWith(RobolectricTestRunner::class)
class DeskClockTest {
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR)

    @Before
    fun setUp() {
        PrefStore.getStore(PrefStore.getDefaultSpName()).edit().clear().commit()
        DeskclockSettings.setThemeStoreShown()
    }

    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun start(): DeskClock {
        shadowOf(AppContext.getContext() as Application).grantPermissions(*permissions)
        return Robolectric.buildActivity(DeskClock::class.java).setup().get().also { idle() }
    }

    @Test
    fun tappingATabSelectsItsPage() {
        val deskClock = start()
        val tabs = deskClock.findViewById<TabLayout>(R.id.tabs)
        val pager = deskClock.findViewById<ViewPager>(R.id.desk_clock_pager)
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
        deskClock.findViewById<View>(R.id.fab).performClick()
        idle(1500)
        assertNotEquals(before, time.text.toString())

        deskClock.onBackPressed()
        idle()
        assertTrue(page.isHidden)
        assertEquals(View.VISIBLE, deskClock.findViewById<View>(R.id.desk_clock_pager).visibility)
    }

    @Test
    fun refusedPermissionsCloseTheScreen() {
        val deskClock = Robolectric.buildActivity(DeskClock::class.java).setup().get()
        val request = shadowOf(deskClock).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_CALENDAR))
        deskClock.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(deskClock.isFinishing)
    }
}
