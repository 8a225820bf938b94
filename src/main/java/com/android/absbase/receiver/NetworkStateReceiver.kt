/*
 * Tracks connectivity through one process-wide receiver that registers itself for Wi-Fi state,
 * Wi-Fi network and connectivity-change broadcasts as soon as the instance is built. On each
 * connectivity change it first calls onConnectivityChanged on every listener. It then classifies
 * the active network as Wi-Fi, mobile or VPN and reports one (type, state) pair through
 * onNetworkStateChanged. The getters query Wi-Fi, mobile-data and VPN state on demand and share
 * the lazily fetched ConnectivityManager and the networkType field with the broadcast path.
 */
package com.android.absbase.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcelable
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.android.absbase.AppContext
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections

class NetworkStateReceiver private constructor() : BroadcastReceiver() {

  enum class NetworkState {
    STATE_UNKNOWN,
    STATE_ENABLED,
    STATE_DISABLED,
    STATE_CONNECTED,
    STATE_DISCONNECTED
  }

  enum class NetworkType {
    TYPE_UNKNOWN,
    TYPE_WIFI,
    TYPE_MOBILE,
    TYPE_VPN
  }

  interface NetworkListener {
    fun onNetworkStateChanged(type: NetworkType, state: NetworkState)
    fun onConnectivityChanged()
  }


  /**
   * Last detected type; set by the Wi-Fi and VPN getters and by onReceive, and never reset to
   * TYPE_UNKNOWN here.
   */
  private var networkType = NetworkType.TYPE_UNKNOWN
  private var connectivityManager: ConnectivityManager? = null

  /**
   * Insertion-ordered map keyed by listener.hashCode(), so two listeners with equal hash codes
   * share one slot.
   */
  @JvmField
  val listeners: MutableMap<Int, NetworkListener> = Collections.synchronizedMap(
      LinkedHashMap<Int, NetworkListener>())


  companion object {
    private val TAG = NetworkStateReceiver::class.java.name
    // Built eagerly with the companion, so first use of the class registers the receiver;
    // AppContext must already supply a context by then.
    private val INSTANCE = NetworkStateReceiver()
    @JvmStatic fun getInstance(): NetworkStateReceiver {
      return INSTANCE
    }
  }

  init {
    val mFilter = IntentFilter()
    mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
    mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
    mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
    AppContext.getContext().registerReceiver(this, mFilter)

    initConnectivityManager()
  }

  /**
   * Also sets networkType to TYPE_WIFI when an SSID is present (not the platform's unknown-SSID
   * placeholder). Returns STATE_UNKNOWN if the lookup throws.
   */
  @SuppressLint("MissingPermission") fun getWifiNetworkState(): NetworkState {
    initConnectivityManager()
    var wifiState = NetworkState.STATE_UNKNOWN
    try {
      val wkManager = AppContext.getContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
      wkManager?.let {
        if (it.wifiState == WifiManager.WIFI_STATE_ENABLED) {
          wifiState = NetworkState.STATE_ENABLED
          val wifiInfo = it.connectionInfo
          if (!TextUtils.isEmpty(wifiInfo.ssid) && wifiInfo.ssid != WifiManager.UNKNOWN_SSID) {
            wifiState = NetworkState.STATE_CONNECTED
            networkType = NetworkType.TYPE_WIFI
          } else {
            wifiState = NetworkState.STATE_DISCONNECTED
          }
        } else {
          wifiState = NetworkState.STATE_DISABLED
        }
      }
    } catch (ignore: Exception) {
    }
    return wifiState
  }

  /**
   * Reads the data-enabled flag by reflection: TelephonyManager.getDataEnabled on API 21+,
   * ConnectivityManager.getMobileDataEnabled below that. An absent SIM counts as disabled. Unless
   * the result is DISABLED, it is then replaced by CONNECTED or DISCONNECTED from the mobile
   * NetworkInfo; a reflection failure leaves UNKNOWN, which also takes that path.
   */
  @SuppressLint("MissingPermission") fun getMobileNetworkState(): NetworkState {
    initConnectivityManager()
    var mobileState = NetworkState.STATE_UNKNOWN
    try {
      val telephonyManager = AppContext.getContext().getSystemService(
          Context.TELEPHONY_SERVICE) as TelephonyManager
      val service = if (Build.VERSION.SDK_INT >= 21) telephonyManager else connectivityManager
      val getMobileDataEnabledMethod = if (Build.VERSION.SDK_INT >= 21)
        "getDataEnabled" else "getMobileDataEnabled"
      // 反射调用方法
      val getMobileDataEnabledMethodValue = service!!.javaClass.getMethod(
          getMobileDataEnabledMethod).invoke(service)
      if (getMobileDataEnabledMethodValue as Boolean) {
        mobileState = NetworkState.STATE_ENABLED
      } else {
        mobileState = NetworkState.STATE_DISABLED
      }

      if (mobileState == NetworkState.STATE_ENABLED) {
        val state = telephonyManager.simState
        if (state == TelephonyManager.SIM_STATE_ABSENT) {
          mobileState = NetworkState.STATE_DISABLED
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    if (mobileState == NetworkState.STATE_UNKNOWN || mobileState == NetworkState.STATE_ENABLED) {
      try {
        val info = connectivityManager!!.getNetworkInfo(
            ConnectivityManager.TYPE_MOBILE)
        if (info.state == NetworkInfo.State.CONNECTED) {
          mobileState = NetworkState.STATE_CONNECTED
        } else {
          mobileState = NetworkState.STATE_DISCONNECTED
        }
      } catch (ignore: Exception) {
      }
    }

    return mobileState
  }

  /**
   * Scans interfaces that are up and have an address for names containing tun, ppp or tap; e.g. an
   * up tun0 gives CONNECTED and sets networkType to TYPE_VPN. Only if listing the interfaces
   * throws does it fall back, on API 21+, to ConnectivityManager's networks, stopping at the first
   * VPN one; below 21 the result stays UNKNOWN.
   */
  fun getVpnNetworkState(): NetworkState {
    initConnectivityManager()
    var vpnState = NetworkState.STATE_UNKNOWN

    try {
      val defaultNetworkInterfaces = NetworkInterface.getNetworkInterfaces()
      val networkInterfaces = Collections.list<NetworkInterface>(
          defaultNetworkInterfaces)


      vpnState = NetworkState.STATE_DISCONNECTED
      for (networkInterface in networkInterfaces) {
        if (!networkInterface.isUp || networkInterface.interfaceAddresses.size == 0) {
          continue
        }
        val name = networkInterface.name
        if (name.contains("tun") || name.contains("ppp") || name.contains("tap")) {
          vpnState = NetworkState.STATE_CONNECTED
          networkType = NetworkType.TYPE_VPN
          break
        }
      }

    } catch (e: SocketException) {
      e.printStackTrace()
    } catch (e: Exception) {
      e.printStackTrace()
    }


    if (vpnState == NetworkState.STATE_UNKNOWN) {
      if (Build.VERSION.SDK_INT >= 21) {
        val networks = connectivityManager!!.allNetworks
        vpnState = NetworkState.STATE_DISCONNECTED
        for (info in networks) {
          val networkInfo = connectivityManager!!.getNetworkInfo(info)
          if (networkInfo.type == ConnectivityManager.TYPE_VPN) {
            if (networkInfo.state == NetworkInfo.State.CONNECTED) {
              vpnState = NetworkState.STATE_CONNECTED
            }
            break
          }
        }
      }
    }
    return vpnState
  }

  /**
   * Double-checked lazy lookup under the class lock; a failed lookup leaves the field null and is
   * retried on the next call.
   */
  private fun initConnectivityManager() {
    if (connectivityManager == null) {
      synchronized(NetworkStateReceiver::class.java) {
        if (connectivityManager == null) {
          try {
            connectivityManager = AppContext.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
          } catch (ignore: Exception) {
          }

        }
      }
    }
  }

  override fun onReceive(context: Context, intent: Intent) {

    initConnectivityManager()

    if (WifiManager.WIFI_STATE_CHANGED_ACTION == intent.action) {
      intent.getIntExtra(
          WifiManager.EXTRA_WIFI_STATE,
          0)
    }

    if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) {
      val networkInfo = intent.getParcelableExtra<Parcelable>(
          WifiManager.EXTRA_NETWORK_INFO) as NetworkInfo?
      networkInfo?.state
    }

    if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
      // Listeners are copied under the map lock before any callback runs, so a callback may
      // register or unregister without a concurrent-modification error.
      synchronized(listeners) { listeners.values.toList() }.forEach {
        it.onConnectivityChanged()
      }

      var type = NetworkType.TYPE_UNKNOWN
      var state = NetworkState.STATE_UNKNOWN
      // With no connected active network, type and state stay UNKNOWN and are still sent to every
      // listener.
      val info = connectivityManager!!.activeNetworkInfo
      if (info != null && info.isConnected) {
        if (info.type == ConnectivityManager.TYPE_WIFI) {
          type = NetworkType.TYPE_WIFI
          state = NetworkState.STATE_CONNECTED
          networkType = NetworkType.TYPE_WIFI
          notifyListeners()
        } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
          type = NetworkType.TYPE_MOBILE
          state = NetworkState.STATE_CONNECTED
          networkType = NetworkType.TYPE_MOBILE
          notifyListeners()
        } else if (info.type == ConnectivityManager.TYPE_VPN) {
          type = NetworkType.TYPE_VPN
          state = NetworkState.STATE_CONNECTED
          networkType = NetworkType.TYPE_VPN
          notifyListeners()
        }

        // A VPN found by the interface scan overrides the active type, e.g. a mobile connection
        // with an up tun0 is reported as TYPE_VPN, CONNECTED.
        if (getVpnNetworkState() == NetworkState.STATE_CONNECTED) {
          type = NetworkType.TYPE_VPN
          state = NetworkState.STATE_CONNECTED
          networkType = NetworkType.TYPE_VPN
        }
      }
      synchronized(listeners) { listeners.values.toList() }.forEach {
        it.onNetworkStateChanged(type, state)
      }
    }

  }

  /**
   * Registering the same listener twice keeps the first entry; unregister removes whichever
   * listener holds that hash code.
   */
  fun register(listener: NetworkListener) {
    val hash = listener.hashCode()
    if (!listeners.containsKey(hash)) {
      listeners.put(hash, listener)
    }
  }

  fun unregister(listener: NetworkListener) {
    listeners.remove(listener.hashCode())
  }

  private fun notifyListeners() {
    listeners.values.forEach {
    }
  }


}
