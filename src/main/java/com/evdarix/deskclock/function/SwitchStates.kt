/*
 * Holds the three shared switch states and helpers that start settings screens without throwing.
 * Controllers compare their state against these instances by equality, and each helper returns
 * whether an activity was started.
 */
package com.evdarix.deskclock.function

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.android.absbase.AppContext

object SwitchStates {

    private val OPEN = SwitchableState(1, "open")
    private val CLOSED = SwitchableState(0, "close")
    private val UNKNOWN = SwitchableState(-1, "unknown")

    fun getOpenState(): SwitchableState = OPEN

    fun getClosedState(): SwitchableState = CLOSED

    fun getUnknownState(): SwitchableState = UNKNOWN

    /**
     * Above SDK 10 it uses the wireless settings action. When the manufacturer is exactly "Meizu",
     * or on older versions, it names the settings app's WirelessSettings component instead.
     */
    fun startWirelessSettings(): Boolean {
        val intent: Intent
        if (Build.VERSION.SDK_INT > 10 && Build.MANUFACTURER != "Meizu") {
            intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        } else {
            intent = Intent()
            intent.setComponent(ComponentName("com.android.settings", "com.android.settings.WirelessSettings"))
            intent.setAction(Intent.ACTION_VIEW)
        }

        return startActivitySafely(intent)
    }

    /**
     * Falls back to the general settings screen when the roaming screen cannot start, so true
     * means either one started.
     */
    fun startRoamingSettings(): Boolean {
        val start = startActivitySafely(Intent("android.settings.DATA_ROAMING_SETTINGS"))
        if (!start) {
            return startActivitySafely(Intent("android.settings.SETTINGS"))
        }

        return true
    }

    fun startActivitySafely(intent: Intent): Boolean {
        return try {
            // Replaces any existing flags with NEW_TASK, which starting an activity from a
            // non-activity context requires.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppContext.getContext().startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        } catch (e: Exception) {
            false
        }
    }
}
