/*
 * Opens scene editors through AlarmSceneFactory.createLayout, works their rows and dialogs, and
 * checks the result. Results are read either from the provider or from the alarms the listener
 * received. The listener records each callback and then forwards it to a real AlarmController on a
 * headless fragment. That lets a test check both the Alarm handed back and what was stored. Each
 * editor is a SetAlarmLayout whose rows are children of sub_container; row<T>() picks the first
 * row of a given type. Dialogs are reached through ShadowDialog.getLatestDialog, so a test must
 * open them in the order it reads them.
 */
package com.evdarix.deskclock.alarms

import android.app.Activity
import android.app.DialogFragment
import android.app.Fragment
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.SpannedString
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.subview.AlarmSceneAlarmListSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneAutoOperationSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneDateSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneNotificationSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRepeatSwitchSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTimeSubview
import com.evdarix.deskclock.alarms.subview.SetAlarmTimeRangeSubView
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ui.AdDialogFragment
import com.evdarix.deskclock.ui.AlarmDialogs
import com.evdarix.deskclock.ui.TimeSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The scene editor built by AlarmSceneFactory: rows and defaults, Done, Delete and the discard prompt. */
@RunWith(RobolectricTestRunner::class)
class AlarmSceneEditorTest {
    private lateinit var activity: Activity
    private lateinit var controller: AlarmController
    private lateinit var fragment: Fragment
    private val done = ArrayList<Alarm>()
    private val deleted = ArrayList<Alarm>()
    /**
     * onDone and onDelete record before forwarding. A rejected Done therefore leaves done empty,
     * and each accepted one adds exactly one entry.
     */
    private val listener = object : AlarmSceneFactory.AlarmActionListener {
        override fun onDone(alarm: Alarm) { done.add(alarm); controller.onDone(alarm) }
        override fun onDelete(alarm: Alarm) { deleted.add(alarm); controller.onDelete(alarm) }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The editors' views are inflated under the app theme, so it is set before any editor
        // opens.
        activity.setTheme(R.style.AppTheme)
        fragment = Fragment()
        activity.fragmentManager.beginTransaction().add(fragment, "tab").commitNow()
        controller = AlarmController(fragment, null, null, fragment)
    }

    /**
     * A null seed opens a new alarm with the scene's defaults. An Alarm seed opens that alarm for
     * editing. Scene type 1 also accepts a Calendar as its start.
     */
    private fun open(sceneType: Int, seed: Any?) = AlarmSceneFactory.createLayout(activity, sceneType, seed, listener)

    /**
     * Returns the first row of type T. first throws NoSuchElementException if the scene has no
     * such row.
     */
    private inline fun <reified T> SetAlarmLayout.row(): T {
        val rows = findViewById<ViewGroup>(R.id.sub_container)
        return (0 until rows.childCount).map { rows.getChildAt(it) }.first { it is T } as T
    }

    private fun stored() = Alarm.getAlarms(activity.contentResolver)

    @Test
    fun getUpOpensAt0730OnWeekdaysAndDoneStoresThePickedTime() {
        // New scene 3 editor: the defaults are 07:30 and a Monday-to-Friday repeat.
        val layout = open(3, null)
        val time = layout.row<AlarmSceneTimeSubview>()
        assertEquals(7, time.hour)
        assertEquals(30, time.min)
        val workdays = Weekdays.fromCalendarDays(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY)
        assertEquals(workdays, layout.row<AlarmSceneRepeatSwitchSubview>().weekdays)

        // The time row opens the time picker; its Done hands the time back to the row.
        time.onClick(time)
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<TimeSelector>(R.id.time_selector).setTime(6, 45)
        picker.findViewById<View>(R.id.done).performClick()
        // The picker's Done sets the row to 06:45 before the editor's Done saves it, so the stored
        // alarm has 6 and 45.
        layout.findViewById<View>(R.id.done).performClick()

        // single() fails unless exactly one alarm is stored.
        val alarm = stored().single()
        assertEquals(3, alarm.sceneType)
        assertEquals(6, alarm.hour)
        assertEquals(45, alarm.minutes)
        assertEquals(workdays, alarm.weekdays)
    }

    @Test
    fun reopenedAlarmAsksOnBackBeforeDiscardingAChangeAndKeepsItsIdOnConfirm() {
        open(3, null).findViewById<View>(R.id.done).performClick()
        val saved = stored().single()

        // A stored alarm opens in the editor of its scene type.
        AlarmDialogs.showAlarmDialog(fragment, saved, controller)
        // Lets the editor's dialog fragment commit and show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The editor is found in the child fragment manager under the tag DialogFragment's class
        // name and cast to AdDialogFragment.
        val editor = (fragment.childFragmentManager.findFragmentByTag(DialogFragment::class.java.name) as AdDialogFragment).dialog
        // The Done button's direct parent is the editor layout, which makes this the way to reach
        // it.
        val layout = editor.findViewById<View>(R.id.done).parent as SetAlarmLayout
        assertEquals(3, layout.sceneItem!!.sceneId)
        layout.row<AlarmSceneTimeSubview>().let { it.onClick(it) }
        ShadowDialog.getLatestDialog().run {
            findViewById<TimeSelector>(R.id.time_selector).setTime(9, 15)
            findViewById<View>(R.id.done).performClick()
        }
        // Back with a change asks; the editor stays open.
        assertTrue(editor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(editor.isShowing)
        // The prompt's confirm saves the change on the same alarm.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        val alarm = stored().single()
        assertEquals(saved.id, alarm.id)
        assertEquals(9, alarm.hour)
    }

    @Test
    fun deleteRowShowsOnlyForAnEditedAlarmAndDeletes() {
        open(3, null).findViewById<View>(R.id.done).performClick()
        val deleteRow = { l: SetAlarmLayout -> l.row<com.evdarix.deskclock.alarms.subview.SetAlarmTitleDeleteSubView>() }
        // For a new alarm the delete row is GONE. For a stored alarm it is visible, and a click
        // deletes through the listener and the controller.
        assertEquals(View.GONE, deleteRow(open(3, null)).visibility)
        val row = deleteRow(open(3, stored().single()))
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        assertTrue(stored().isEmpty())
    }

    @Test
    fun scheduleDoneChecksTheRangeAndKeepsAllDay() {
        // A fixed start at 09:00, passed as a Calendar seed.
        val start = Calendar.getInstance().apply { set(2030, 0, 10, 9, 0, 0) }
        val layout = open(1, start)
        val range = layout.row<SetAlarmTimeRangeSubView>()
        // With incorrectTime set, Done is refused and the listener never hears of it.
        range.incorrectTime = true
        layout.findViewById<View>(R.id.done).performClick()
        assertTrue(done.isEmpty())

        range.incorrectTime = false
        range.setAllDay(true)
        // Once the range is valid and all-day is on, Done hands back one all-day alarm of scene
        // type 1.
        layout.findViewById<View>(R.id.done).performClick()
        assertTrue(done.single().isAllDay())
        assertEquals(1, done.single().sceneType)
    }

    @Test
    fun switchSceneSavesItsAutoOperationSwitch() {
        // The additional string holds comma-separated name:value pairs. The row reads its auto bit
        // from the "auto:1" entry.
        val alarm = Alarm().apply { sceneType = 11; additional = "wifi:1,air:-1,bluetooth:0,auto:1" }
        val layout = open(11, alarm)
        assertTrue(layout.row<AlarmSceneAutoOperationSubview>().getAutoBit() == 1)
        // Done writes the string back unchanged, so an untouched editor round-trips it exactly.
        layout.findViewById<View>(R.id.done).performClick()
        assertEquals("wifi:1,air:-1,bluetooth:0,auto:1", done.single().additional)
    }

    @Test
    fun appPickerListsAnAppWhoseLabelIsStyled() {
        val app = ComponentName("org.example.styled", "org.example.styled.Main")
        shadowOf(activity.packageManager).run {
            installPackage(PackageInfo().apply {
                packageName = app.packageName
                // The label is a SpannedString, not a String, so the picker must list an app whose
                // label is a styled CharSequence.
                applicationInfo = ApplicationInfo().apply { packageName = app.packageName; nonLocalizedLabel = SpannedString("Styled") }
            })
            addActivityIfNotPresent(app)
            // A MAIN intent filter with the LAUNCHER category makes the package show up as a
            // launchable app.
            addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        AlarmDialogs.showAppPicker(activity, null)
        val grid = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.id_select_app_rv)
        // the apps are listed off the main thread, then handed to the grid
        val until = System.currentTimeMillis() + 5000
        // The apps are listed off the main thread, so only wall-clock time helps; the loop waits
        // up to 5 s. Each pass idles the main looper to deliver the result. If the time runs out,
        // adapter!! throws.
        while (grid.adapter == null && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(grid.adapter!!.itemCount >= 1)
    }

    @Test
    fun autoBitSetOnTheRowIsSaved() {
        val layout = open(11, null)
        // Setting the bit on a new editor's row is enough for Done to append ",auto:1".
        layout.row<AlarmSceneAutoOperationSubview>().setAutoBit(1)
        layout.findViewById<View>(R.id.done).performClick()
        assertTrue(done.single().additional.endsWith(",auto:1"))
    }

    @Test
    fun diningTimesAreZeroPaddedLikeThePickedOnes() {
        val list = open(9, null).row<AlarmSceneAlarmListSubview>()
        // The default times for a new scene 9 alarm are zero-padded HH:mm joined by commas.
        assertEquals("08:30,12:00,18:30", list.getAdditional())
    }

    @Test
    fun storedAlarmWithNoTimesShowsTheDefaultTime() {
        // An empty stored list falls back to the single time 09:00.
        val list = open(9, Alarm().apply { sceneType = 9; additional = "" }).row<AlarmSceneAlarmListSubview>()
        assertEquals("09:00", list.getAdditional())
    }

    @Test
    fun dateRowCountsAsChangedOnlyWhenTheDateDiffersFromTheAlarms() {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }
        // A date three days ahead, with start and end the same instant.
        val alarm = Alarm().apply { sceneType = 5; startTime = day.timeInMillis; endTime = day.timeInMillis }
        val date = open(5, alarm).row<AlarmSceneDateSubview>()
        date.onClick(date)
        // Picking the alarm's own date again is no change.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.done).performClick()
        // The picker's Done with its preset date, the alarm's own, leaves checkModify false.
        assertFalse(date.checkModify)
    }

    @Test
    fun notificationRowCountsAChangeFromTheAlarmsReminder() {
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }
        // The reminder starts as "5", and the range is one hour (3,600,000 ms) three days ahead.
        val alarm = Alarm().apply { sceneType = 1; earlyReminder = "5"; startTime = start.timeInMillis; endTime = start.timeInMillis + 3600000 }
        val layout = open(1, alarm)
        // Measures the editor at 1080 px wide with unbounded height, then lays it out at that
        // size. After this the row's item views are laid out before one is clicked.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout.layout(0, 0, 1080, layout.measuredHeight)
        val row = layout.row<AlarmSceneNotificationSubview>()
        // "5 minutes before" changed to "On time".
        row.findViewById<View>(R.id.id_custom_rv_item_tv_title).performClick()
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.performItemClick(null, 0, 0)
        assertTrue(row.checkModify)
    }
}
