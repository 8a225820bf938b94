/*
 * Covers three broadcast receivers and their listener registries: package added and removed events
 * reach InstalledReceiver listeners, close-system-dialogs reasons map to home and recents
 * callbacks, and screen broadcasts reach ScreenStatusBroadcastReceiver listeners. The watcher and
 * screen receivers are singletons registered at app start, so these tests fetch them through
 * getInstance and call onReceive directly. Listeners added to shared registries are removed in
 * finally blocks, so later tests never hear them.
 */
package com.android.absbase.receiver

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.android.absbase.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {

    /**
     * Callback labels in call order, shared by all three tests.
     */
    private val heard = ArrayList<String>()

    @Test
    fun packageBroadcastReachesInstalledListeners() {
        val listener = object : InstalledReceiver.PackageListener {
            override fun onPackageAdded(packageName: String) {
                heard.add("added $packageName")
            }

            override fun onPackageRemoved(packageName: String) {
                heard.add("removed $packageName")
            }
        }
        InstalledReceiver.addListener(listener)
        try {
            val context = AppContext.getContext()
            // The listener receives the package name from the intent's "package:" URI without the
            // scheme, for example "com.example.a".
            context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.a")))
            context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.b")))
            // Both broadcasts wait on the main looper; idling delivers them in the order they were
            // sent.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("added com.example.a", "removed com.example.b"), heard)
        } finally {
            // The listener collection is static, so removal in finally keeps this listener out of
            // later tests even when the assertion fails.
            InstalledReceiver.listeners.remove(listener)
        }
    }

    @Test
    fun homeAndRecentsKeysReachTheWatcherListeners() {
        // registered by the app's start
        val watcher = CloseSystemDialogsWatcherReceiver.getInstance()!!
        val listener = object : CloseSystemDialogsWatcherReceiver.Listener {
            override fun onHomeKey() {
                heard.add("home")
            }

            override fun onRecentApps() {
                heard.add("recents")
            }
        }
        // The registry is a map keyed by hash code; using listener.hashCode() here matches the key
        // removed in finally.
        CloseSystemDialogsWatcherReceiver.getListeners()[listener.hashCode()] = listener
        try {
            // "lock" is a reason with no callback, and the expected list shows it yields nothing,
            // so only "homekey" and "recentapps" are acted on.
            for (reason in listOf("homekey", "recentapps", "lock")) {
                watcher.onReceive(AppContext.getContext(), Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))
            }
            assertEquals(listOf("home", "recents"), heard)
        } finally {
            CloseSystemDialogsWatcherReceiver.getListeners().remove(listener.hashCode())
        }
    }

    @Test
    fun screenListenersReachTheRegisteredReceiver() {
        // registered by the app's start
        val receiver = ScreenStatusBroadcastReceiver.getInstance()!!
        // The other three callbacks are empty, so only onEvent records anything, showing that
        // onEvent hears the SCREEN_ON broadcast.
        receiver.addListener(object : ScreenStatusBroadcastReceiver.ScreenStatusListener {
            override fun onEvent(context: Context, intent: Intent) {
                heard.add("event ${intent.action}")
            }

            override fun onScreenOn(context: Context, intent: Intent) {}
            override fun onScreenOff(context: Context, intent: Intent) {}
            override fun onUnlock(context: Context, intent: Intent) {}
        })
        // Calling onReceive directly skips broadcast dispatch, so no looper idling is needed.
        receiver.onReceive(AppContext.getContext(), Intent(Intent.ACTION_SCREEN_ON))
        assertEquals(listOf("event ${Intent.ACTION_SCREEN_ON}"), heard)
    }
}
