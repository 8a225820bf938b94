/*
 * Reads and sets the Wi-Fi switch through static helpers, mapping NetworkStateReceiver's Wi-Fi
 * state onto the shared SwitchStates values.
 */
package com.evdarix.deskclock.function

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import com.android.absbase.AppContext
import com.android.absbase.receiver.NetworkStateReceiver

class WifiController {

    private var state: SwitchableState = SwitchStates.getUnknownState()

    companion object {
        fun getWifiState(): SwitchableState = try {
            // Enabled, connected and disconnected all report open; any other state reports closed,
            // and an exception reports unknown.
            when (NetworkStateReceiver.getInstance().getWifiNetworkState()) {
                NetworkStateReceiver.NetworkState.STATE_ENABLED -> SwitchStates.getOpenState()
                NetworkStateReceiver.NetworkState.STATE_CONNECTED -> SwitchStates.getOpenState()
                NetworkStateReceiver.NetworkState.STATE_DISCONNECTED -> SwitchStates.getOpenState()
                else -> SwitchStates.getClosedState()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            SwitchStates.getUnknownState()
        }

        @SuppressWarnings("all")
        fun setWifiEnabled(enabled: Boolean): Boolean = try {
            @SuppressLint("WifiManagerLeak")
            val manager = AppContext.getContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
            manager.setWifiEnabled(enabled)
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }
}
