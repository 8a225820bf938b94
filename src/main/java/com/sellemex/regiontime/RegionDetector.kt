/*
 * Works out the device's country and public IP by querying two HTTP lookup endpoints, and tracks
 * whether a VPN network is connected. start registers one network listener, refreshes the VPN flag
 * and schedules a RegionCheckTask. That task runs under lock, skips the lookup if the last success
 * was too recent, then tries the secondary endpoint before the primary. On success it stores the
 * time in preferences; on failure it reschedules itself, up to three times. Connectivity changes
 * call start again, so the cycle repeats for as long as the listener stays registered.
 */
package com.sellemex.regiontime

import android.text.TextUtils
import com.bumi.ads.core.InstallTracker
import com.M.M.feedback.Base64Decoder
import com.android.absbase.receiver.NetworkStateReceiver
import com.android.absbase.receiver.NetworkStateReceiver.NetworkListener
import com.android.absbase.receiver.NetworkStateReceiver.NetworkState
import com.android.absbase.receiver.NetworkStateReceiver.NetworkType
import com.android.absbase.utils.DelayedTask
import com.android.absbase.utils.PrefStore
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object RegionDetector {

    private var networkReceiver: NetworkStateReceiver? = null

    /**
     * Written only by the two loaders, and only when both a country and an IP were parsed; empty
     * until one lookup succeeds.
     */
    var country: String = ""
        private set

    private var ip: String = ""

    private val TAG = RegionDetector::class.java.simpleName
    /**
     * Both endpoint strings are decoded once in init and passed unchanged to fetchData.
     */
    internal var primaryApi: String
    internal var fallbackApi: String
    private var connected = false

    init {
        primaryApi = Base64Decoder.decode("")
        fallbackApi = Base64Decoder.decode("")
    }


    /**
     * Every RegionCheckTask run holds this lock, so retryCount, initialCheckPending and the stored
     * timestamp are never updated by two runs at once.
     */
    val lock = Any()
    private val pendingTasks = ArrayList<Any?>()
    /**
     * Counts consecutive failed rounds; reset to 0 on success, and once it reaches 3 no further
     * retry is scheduled.
     */
    private var retryCount = 0
    /**
     * While true, the time-based throttle in RegionCheckTask is skipped, so every run queries
     * until the first success clears it.
     */
    private var initialCheckPending = true

    /**
     * Called both after a successful lookup and after retries run out, leaving pendingTasks empty
     * in either case.
     */
    private fun clearPending() {
        pendingTasks.forEach {
        }
        pendingTasks.clear()
    }

    fun isPrimaryCountryReady(): Boolean {
        return loadCountryFromPrimary()
    }

    fun isSecondaryCountryReady(): Boolean {
        return loadCountryFromSecondary()
    }

    fun markInitialCheckDone() {
        initialCheckPending = false
    }

    /**
     * Safe to call repeatedly: the null check registers at most one listener, but each call
     * schedules another RegionCheckTask.
     */
    fun start() {
        if (networkReceiver == null) {
            networkReceiver = NetworkStateReceiver.getInstance()
            networkReceiver ?.register(VpnStateListener())
        }
        updateConnectedState()
        DelayedTask.runWithDelay(RegionCheckTask())
    }

    @Synchronized
    private fun updateConnectedState() {
        connected = (NetworkStateReceiver.getInstance().getVpnNetworkState()
                == NetworkState.STATE_CONNECTED)
    }

    /**
     * For HTTP 200 returns the body with "\n" after every line; for other statuses returns JSON
     * such as {"responseCode":404}, so callers always parse JSON. Connect and read each time out
     * after 5000 ms, IOExceptions propagate to the caller, and the connection is disconnected in
     * all cases.
     */
    private fun fetchData(url: String): String {
        var jsonData = ""
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        try {
            val statusCode = connection.responseCode

            if (statusCode == HttpURLConnection.HTTP_OK) {
                val inputStream = connection.inputStream
                val reader = BufferedReader(InputStreamReader(inputStream, "utf-8"))
                val responseData = StringBuilder()
                var line = ""
                while (reader.readLine()?.also { line = it } != null) {
                    responseData.append(line).append("\n")
                }
                inputStream.close()
                jsonData = responseData.toString()
            } else {
                jsonData = JSONObject().apply { put("responseCode", statusCode) }.toString()
            }
        } finally {
            connection.disconnect()
        }
        return jsonData
    }

    /**
     * Reads the "country" and "ip" fields and trims characters up to space from both ends; returns
     * true only when both are non-empty. The responseCode JSON from a non-200 reply has neither
     * field, so it yields false, as do empty data and any exception.
     */
    private fun loadCountryFromPrimary(): Boolean {
        try {
            val data = fetchData(primaryApi)
            if (!TextUtils.isEmpty(data)) {
                val json = JSONObject(data)
                val countryStr = json.optString("country", "").trim {it <= ' '}
                val ipStr = json.optString("ip", "").trim {it <= ' '}
                if (!TextUtils.isEmpty(countryStr) && !TextUtils.isEmpty(ipStr)) {
                    country = countryStr
                    ip = ipStr
                    return true
                } else {
                    val responseCode = json.optInt("responseCode", -1)
                    return false
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            e.toString()
        } catch (e: IOException) {
            e.printStackTrace()
            e.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            e.toString()
        }
        return false
    }

    /**
     * Same flow as loadCountryFromPrimary, but this response names its fields "countryCode" and
     * "query".
     */
    private fun loadCountryFromSecondary(): Boolean {
        try {
            val data = fetchData(fallbackApi)
            if (!TextUtils.isEmpty(data)) {
                val json = JSONObject(data)
                val countryStr = json.optString("countryCode", "").trim {it <= ' '}
                val ipStr = json.optString("query", "").trim {it <= ' '}
                if (!TextUtils.isEmpty(countryStr) && !TextUtils.isEmpty(ipStr)) {
                    country = countryStr
                    ip = ipStr
                    return true
                } else {
                    val responseCode = json.optInt("responseCode", -1)
                    return false
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            e.toString()
        } catch (e: IOException) {
            e.printStackTrace()
            e.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            e.toString()
        }
        return false
    }

    /**
     * Throttle after the first success: if the session time sp_srt exceeds 14400000 ms (4 h), a
     * new lookup needs 3600000 ms (1 h) since the last success, otherwise 60000 ms (1 min).
     * Example: sp_srt of 5 h with a last check 30 min ago returns without querying.
     */
    private class RegionCheckTask : DelayedTask(3) {
        override fun run() {
            synchronized(lock) {
                val now = System.currentTimeMillis()
                val store = PrefStore.PrefStoreFactory.getStore(
                    PrefStore.getDefaultSpName())
                // Time of the last successful lookup, or 0 if none is stored, which makes the
                // elapsed-time gap large.
                val lastCheck = store.getLong("", 0)

                if (!initialCheckPending) {
                    // The session time is refreshed before sp_srt is read below.
                    InstallTracker.getInstance()
                    InstallTracker.updateSessionTime()
                    val session = PrefStore.PrefStoreFactory.getStore(
                        PrefStore.getDefaultSpName()).getLong("sp_srt", 0)

                    if (if (session > 14400000L) now - lastCheck < 3600000L
                        else now - lastCheck < 60000L) {
                        return
                    }
                }

                // Short-circuit: the primary endpoint is queried only when the secondary one
                // fails.
                val success = isSecondaryCountryReady() || isPrimaryCountryReady()
                if (success) {
                    PrefStore.PrefStoreFactory.getStore(PrefStore.getDefaultSpName())
                        .putLong("", now)
                    retryCount = 0
                    markInitialCheckDone()
                    clearPending()
                } else {
                    // Up to three re-runs 300000 ms (5 min) apart; after the third failure pending
                    // work is cleared and no further retry is scheduled.
                    if (retryCount < 3) {
                        retryCount++
                        dispatch(300000L)
                    } else {
                        clearPending()
                    }
                }
            }
        }
    }

    /**
     * A connectivity change restarts the whole detection flow; a state change sets connected only
     * when the type is VPN and the state is connected.
     */
    class VpnStateListener : NetworkListener {
        override fun onConnectivityChanged() {
            RegionDetector.start()
        }

        override fun onNetworkStateChanged(type: NetworkType, state: NetworkState) {
            connected = (type == NetworkType.TYPE_VPN
                && state == NetworkState.STATE_CONNECTED)
        }
    }

}
