package com.k.push

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.android.absbase.utils.PrefStore
import com.evdarix.deskclock.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.soldafen.AppUpdateManager
import com.soldafen.UpdateInfo
import com.talmetec.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Push messages from the Firebase stand-in, with the push service started as the app's start does. */
@RunWith(RobolectricTestRunner::class)
class PushManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // activities other tests left open count as the app being in front
        com.android.absbase.ui.BaseApplication.activityStack.clear()
        PrefStore.getDefaultStore().edit().clear().commit()
        Analytics.initialize(app, app.getString(R.string.flurry_api_key), false)
    }

    @After
    fun closePrompt() {
        // the manager outlives the test: leave it no dialog of this test's window
        AppUpdateManager.instance.dismissDialog()
    }

    private fun notifications(): List<Notification> =
            shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun pushMessageBecomesNotification() {
        FirebaseMessagingService.deliver(app, RemoteMessage(mapOf("title" to "Hello", "body" to "Wake up")))
        val notification = notifications().single()
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Wake up", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("nid-pe", notification.channelId)
    }

    @Test
    fun messageWithoutTitleOrBodyIsStillShown() {
        FirebaseMessagingService.deliver(app, RemoteMessage(mapOf("style" to "plain")))
        assertEquals(1, notifications().size)
    }

    @Test
    fun updateMessageIsStoredAndPrompted() {
        FirebaseMessagingService.deliver(app, RemoteMessage(mapOf("type" to "update", "body" to "Faster alarms",
                "version" to "2", "freq" to "3", "showinterval" to "30", "flags" to "1")))
        assertTrue(notifications().isEmpty())
        val prefs = PrefStore.getDefaultStore()
        assertEquals("Faster alarms", prefs.getString(UpdateInfo.getKeyOf(UpdateInfo.messageKey), null))
        assertEquals(3, prefs.getInt(UpdateInfo.getKeyOf(UpdateInfo.showCountKey), 0))
        assertEquals(30 * 60000L, prefs.getLong(UpdateInfo.getKeyOf(UpdateInfo.intervalMsKey), 0L))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
