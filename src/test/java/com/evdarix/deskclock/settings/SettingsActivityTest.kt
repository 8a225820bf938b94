/*
 * Checks that the toggles in SettingsActivity write through to the preferences DataModel reads, so
 * the model reflects a click at once, and that the activity's result code is RESULT_OK afterwards.
 * The About test follows the intents. The settings entry starts AboutActivity, which is then built
 * from that same intent. It shows its version text and opens each link as an ACTION_VIEW intent.
 */
package com.evdarix.deskclock.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.android.absbase.utils.PrefStore
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.DataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A changed setting is what the main screen's clock then reads from the DataModel; the About entry. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test
    fun changedSettingsReachTheDataModel() {
        // settings are process-wide: start from none, whatever other tests chose
        PrefStore.getStore(PrefStore.getDefaultSpName()).edit().clear().commit()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val model = DataModel.getDataModel()
        // With the preferences cleared, digital is the default style and 24-hour format is off, so
        // one click on each box turns it on.
        assertEquals(DataModel.ClockStyle.DIGITAL, model.clockStyle)
        activity.findViewById<CheckBox>(R.id.settings_24_hour).performClick()
        activity.findViewById<CheckBox>(R.id.settings_analog_clock).performClick()
        assertTrue(model.is24HourFormat())
        assertEquals(DataModel.ClockStyle.ANALOG, model.clockStyle)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aboutEntryShowsTheVersionAndOpensItsLinks() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.menu_item_about).performClick()
        // nextStartedActivity takes the intent out of Robolectric's record, so each call returns
        // the next started activity.
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, opened.component!!.className)

        val about = Robolectric.buildActivity(AboutActivity::class.java, opened).setup().get()
        assertEquals("V1.0", about.findViewById<TextView>(R.id.about_version).text.toString())
        // Each click is followed at once by reading the started intent, so the list pairs each
        // link view with its intent, privacy first.
        val links = listOf(R.id.about_privacy, R.id.about_ad).map {
            about.findViewById<View>(it).performClick()
            shadowOf(about).nextStartedActivity
        }
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), links.map { it.action })
        assertEquals(listOf(Uri.parse("https://app.example/privacy"), Uri.parse("https://m.facebook.com/ads/audience_network/")), links.map { it.data })
    }
}
