/*
 * Holds the shared switched-on state and asks the PackageManager whether an intent can be served,
 * so a settings screen can be checked before it is launched. MATCH_DEFAULT_ONLY limits the check
 * to activities that an implicit startActivity would reach.
 */
package com.evdarix.deskclock.function

import android.content.Intent
import android.content.pm.PackageManager
import com.android.absbase.AppContext

/** Switch states and the system settings screens the bedside toggles fall back to. */
object SettingsHelper {

    @JvmField
    val STATE_ON: SwitchableState = SwitchStates.getOpenState()

    /** True when some activity answers the intent. */
    fun canHandle(intent: Intent): Boolean =
            AppContext.getContext().packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()

    /** True when the system settings app can be opened. */
    fun isSettingsAvailable(): Boolean = canHandle(Intent(android.provider.Settings.ACTION_SETTINGS))

    fun openWifiSettings(): Boolean = SwitchStates.startWirelessSettings()
}
