/*
 * Hosts SceneFragment in a bare activity and follows the path from the scene grid to a stored
 * alarm. A tap on a scene item shows an AdDialogFragment holding a SetAlarmLayout for that scene,
 * and Done writes the alarm through the content resolver and removes the dialog. The fragment also
 * fills its ad row for unit "ad7". The second test detaches and reattaches the fragment so its
 * view is built twice, then checks that the grid still has exactly one row per scene.
 */
package com.evdarix.deskclock.scene

import android.app.Activity
import android.app.DialogFragment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ad.FlowAdView
import com.evdarix.deskclock.alarms.SetAlarmLayout
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ui.AdDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The scene tab as DeskClock's pager hosts it: the scene grid and its ad row, a tap opens the editor, Done stores the alarm. */
@RunWith(RobolectricTestRunner::class)
class SceneFragmentTest {

    /**
     * Fragment commits and click handlers post work to the main looper, so each step idles it
     * before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun tappingGetUpOpensItsEditorAndDoneStoresTheSceneAlarm() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Views inflated after this point take the app's style.
        activity.setTheme(R.style.AppTheme)
        val page = SceneFragment()
        activity.fragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        idle()
        // The list's ad row: unit "ad7" fills from the shipped waterfall into the ad container.
        val adRow = page.view!!.findViewById<ViewGroup>(R.id.ad_content_layout)
        assertEquals(View.VISIBLE, adRow.visibility)
        assertEquals(2, (adRow.getChildAt(0) as FlowAdView).childCount)
        val grid = page.view!!.findViewById<RecyclerView>(R.id.id_fg_scene_rv)
        // A RecyclerView creates no view holders until it is measured and laid out; the 1080x1920
        // bounds keep position 1 on screen.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 1920)
        assertEquals(SceneItems.items.size, grid.adapter!!.itemCount)
        // Position 1 is "Get up", whose scene item has sceneId 3; the alarm stored for it ends up
        // at hour 7.
        val getUp = grid.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Get up", getUp.findViewById<TextView>(R.id.id_scene_item_tv_label).text)

        getUp.performClick()
        idle()
        // The editor sits in the child fragment manager under DialogFragment's class name, the
        // same tag used at the end to check that it is gone.
        val editor = page.childFragmentManager.findFragmentByTag(DialogFragment::class.java.name) as AdDialogFragment
        val layout = editor.dialog.findViewById<View>(R.id.done).parent as SetAlarmLayout
        assertEquals(3, layout.sceneItem!!.sceneId)
        layout.findViewById<View>(R.id.done).performClick()
        idle()

        // single() fails on zero or several alarms, so Done must insert exactly one row into a
        // provider that starts empty.
        val alarm = Alarm.getAlarms(activity.contentResolver).single()
        assertEquals(3, alarm.sceneType)
        assertEquals(7, alarm.hour)
        assertNull(page.childFragmentManager.findFragmentByTag(DialogFragment::class.java.name))
    }

    @Test
    fun recreatingTheViewKeepsOneRowAScene() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = SceneFragment()
        activity.fragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // Detaching destroys the fragment's view and attaching builds it again through
        // onCreateView, which re-runs whatever fills the adapter.
        activity.fragmentManager.beginTransaction().detach(page).commitNow()
        activity.fragmentManager.beginTransaction().attach(page).commitNow()
        val grid = page.view!!.findViewById<RecyclerView>(R.id.id_fg_scene_rv)
        assertTrue(grid.adapter!!.itemCount == SceneItems.items.size)
    }
}
