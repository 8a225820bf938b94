/*
 * Handles the boot-completed and shutdown broadcasts the same way: it obtains the InstallTracker
 * instance and updates its session time. Any other action is ignored.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bumi.ads.core.InstallTracker

class SystemRunReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (Intent.ACTION_BOOT_COMPLETED == action) {
            InstallTracker.getInstance()
            InstallTracker.updateSessionTime()
        } else if (Intent.ACTION_SHUTDOWN == action) {
            InstallTracker.getInstance()
            InstallTracker.updateSessionTime()
        }
    }
}
