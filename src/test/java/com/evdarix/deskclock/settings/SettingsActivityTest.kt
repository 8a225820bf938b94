package com.evdarix.deskclock.settings

import android.app.Activity
import android.widget.CheckBox
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.DataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A changed setting is what the main screen's clock then reads from the DataModel. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test
    fun changedSettingsReachTheDataModel() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val model = DataModel.getDataModel()
        assertEquals(DataModel.ClockStyle.DIGITAL, model.clockStyle)
        activity.findViewById<CheckBox>(R.id.settings_24_hour).performClick()
        activity.findViewById<CheckBox>(R.id.settings_analog_clock).performClick()
        assertTrue(model.is24HourFormat())
        assertEquals(DataModel.ClockStyle.ANALOG, model.clockStyle)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
