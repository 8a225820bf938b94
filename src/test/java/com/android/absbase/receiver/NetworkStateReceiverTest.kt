/*
 * Checks that NetworkStateReceiver tells registered listeners about connectivity broadcasts and
 * that it reads wifi state correctly. The first test sets the shadow connectivity manager's active
 * network, makes sure the shared receiver singleton is registered with this test's application,
 * and sends broadcasts, draining the main looper so delivery has finished before each assertion.
 * The second reads the wifi state straight from the receiver.
 */
package com.android.absbase.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import com.android.absbase.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkStateReceiverTest {

    /**
     * Callbacks in arrival order: "changed" for onConnectivityChanged and the state's name for
     * onNetworkStateChanged; the network type is ignored.
     */
    private val heard = ArrayList<String>()
    private val listener = object : NetworkStateReceiver.NetworkListener {
        override fun onNetworkStateChanged(type: NetworkStateReceiver.NetworkType, state: NetworkStateReceiver.NetworkState) {
            heard.add("$state")
        }

        override fun onConnectivityChanged() {
            heard.add("changed")
        }
    }

    /**
     * The broadcast is queued on the main looper, and idle() delivers it, so listeners have been
     * called by the time this returns.
     */
    private fun broadcastConnectivity() {
        AppContext.getContext().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listenerHearsConnectivityBroadcastUntilUnregistered() {
        val cm = AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A connected wifi network as the active one, so the listener should hear STATE_CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val receiver = NetworkStateReceiver.getInstance()
        // It registers itself with the first Application that touches it: another test's when one ran first
        val app = RuntimeEnvironment.getApplication()
        // Registering only when absent keeps the receiver from getting each broadcast twice.
        if (shadowOf(app).registeredReceivers.none { it.broadcastReceiver === receiver }) {
            app.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        receiver.register(listener)
        broadcastConnectivity()
        // For one broadcast, onConnectivityChanged comes before onNetworkStateChanged.
        assertEquals(listOf("changed", "STATE_CONNECTED"), heard)

        receiver.unregister(listener)
        broadcastConnectivity()
        // The size stays 2: after unregister, the second broadcast adds nothing.
        assertEquals(2, heard.size)
    }

    @Test
    fun wifiOnButJoinedToNoNetworkIsDisconnected() {
        // the platform then reports the "<unknown ssid>" placeholder, not an empty SSID
        val wifi = AppContext.getContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Wifi is enabled in the shadow, so the disconnected result has to come from the missing
        // network and not from a disabled radio.
        assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi.wifiState)
        assertEquals(NetworkStateReceiver.NetworkState.STATE_DISCONNECTED, NetworkStateReceiver.getInstance().getWifiNetworkState())
    }
}
