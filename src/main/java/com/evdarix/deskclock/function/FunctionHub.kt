/*
 * Hands out the Wi-Fi, mobile data and torch controls; the torch controller is created once, on
 * first use.
 */
package com.evdarix.deskclock.function

/** The device switches the bedside clock toggles. */
object FunctionHub {

    private val torch by lazy { FlashlightController() }

    fun refreshWifi() {
        WifiState.state = WifiController.getWifiState()
    }

    fun getMobile(): MobileState = MobileState

    fun getFlashlight(): FlashlightController = torch
}
