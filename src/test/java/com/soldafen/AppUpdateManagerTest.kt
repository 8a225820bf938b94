package com.soldafen

import android.widget.TextView
import com.android.absbase.utils.PrefStore
import com.talmetec.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The update prompt over an update stored as PushManager stores it. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun storeUpdate() {
        // version 2 over the installed 1, shown at most twice, flag bit 4: with no activity open
        // activities other tests left open count as the app being in front
        com.android.absbase.ui.BaseApplication.activityStack.clear()
        PrefStore.getDefaultStore().edit().clear()
                .putString(UpdateInfo.getKeyOf(UpdateInfo.messageKey), "Faster alarms")
                .putInt(UpdateInfo.getKeyOf(UpdateInfo.versionCodeKey), 2)
                .putInt(UpdateInfo.getKeyOf(UpdateInfo.showCountKey), 2)
                .putInt(UpdateInfo.getKeyOf(UpdateInfo.flagsKey), 4)
                .commit()
    }

    @After
    fun closePrompt() {
        // the manager outlives the test: leave it no dialog of this test's window
        AppUpdateManager.instance.dismissDialog()
    }

    private fun prompt(): Boolean {
        val manager = AppUpdateManager.instance
        manager.loadUpdateInfo()
        return AppUpdateManager.showIfNeeded(manager, app)
    }

    private fun shownBody() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_body).text.toString()

    @Test
    fun storedUpdateIsShownOnceWithinItsInterval() {
        assertTrue(prompt())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Faster alarms", shownBody())
        assertFalse(prompt())
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun noPromptWithoutANewerVersion() {
        PrefStore.getDefaultStore().putInt(UpdateInfo.getKeyOf(UpdateInfo.versionCodeKey), 1)
        assertFalse(prompt())
    }
}
