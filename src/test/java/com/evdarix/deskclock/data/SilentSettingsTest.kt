/*
 * Drives DataModel's check for silent settings. Each switch to the foreground reads the alarm
 * stream volume and reports a SilentSetting, or null, to the listeners of silentSettingsModel. The
 * reported setting carries an action listener whose click leads to a second report, this time
 * null. The listener is removed and the model sent to the background in finally, so the
 * process-wide model is left as it was found.
 */
package com.evdarix.deskclock.data

import android.content.Context
import android.media.AudioManager
import android.view.View
import com.android.absbase.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The silent-settings check the main screen runs when it comes to the foreground. */
@RunWith(RobolectricTestRunner::class)
class SilentSettingsTest {

    @Test
    fun mutedAlarmVolumeIsReportedAndItsActionUnmutes() {
        val context = AppContext.getContext()
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val model = DataModel.getDataModel()
        // the model is process-wide: an earlier test's screen may have left it holding a setting
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0)
        model.setInForeground(true)
        model.setInForeground(false)
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0)
        val seen = ArrayList<DataModel.SilentSetting?>()
        val listener = object : OnSilentSettingsListener {
            override fun onSilentSettingChanged(setting: DataModel.SilentSetting?) {
                seen.add(setting)
            }
        }
        model.silentSettingsModel.listeners.add(listener)
        try {
            model.setInForeground(true)
            // Exactly one report arrives, from the single foreground entry made after the listener
            // was attached.
            assertEquals(listOf(DataModel.SilentSetting.MUTED_VOLUME), seen)

            val setting = seen[0]!!
            // Any View serves as the click argument. Running the action makes the model report
            // null, so no silent setting remains.
            setting.actionListener.onClick(View(context))
            assertEquals(listOf(DataModel.SilentSetting.MUTED_VOLUME, null), seen)
        } finally {
            model.silentSettingsModel.listeners.remove(listener)
            model.setInForeground(false)
        }
    }
}
