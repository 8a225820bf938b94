/*
 * Caches the Wi-Fi switch state: FunctionHub.refreshWifi overwrites it from the controller, and
 * set updates it only after a successful switch.
 */
package com.evdarix.deskclock.function

/** The Wi-Fi radio as last read by [FunctionHub.refreshWifi], switched through [WifiController]. */
object WifiState {

    /**
     * Stays unknown until the first refresh or the first successful set.
     */
    internal var state: SwitchableState = SwitchStates.getUnknownState()

    fun get(): SwitchableState = state

    fun set(enabled: Boolean): Boolean {
        val success = WifiController.setWifiEnabled(enabled)
        if (success) state = if (enabled) SwitchStates.getOpenState() else SwitchStates.getClosedState()
        return success
    }
}
