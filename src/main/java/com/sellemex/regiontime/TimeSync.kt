/*
 * Decides whether the device clock can be trusted and logs the outcome as analytics events.
 * checkTimeSync treats automatic time as trusted and captures an epoch and elapsed-realtime
 * baseline. Otherwise it projects the saved baseline forward and compares it to the clock, or, if
 * there is no baseline, schedules HttpTimeTask to read a server Date header. syncStatus is shared
 * with TimeMonitor, which zeroes it: 1 means a fetch is pending, 2 means the fetch failed and 3
 * means time was settled.
 */
package com.sellemex.regiontime

import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import com.M.M.feedback.Base64Decoder
import com.android.absbase.AppContext
import com.android.absbase.receiver.TimeChangedReceiver
import com.android.absbase.utils.DelayedTask
import com.android.absbase.utils.DeviceInfo
import com.android.absbase.utils.NetworkUtils
import com.talmetec.EventLogger
import java.net.HttpURLConnection
import java.net.URL

object TimeSync {

    /**
     * Tries timeServerUrls in order with a 30000 ms connect timeout, and the first that connects
     * supplies the time; exceptions move on to the next URL. unsetValue marks that no server
     * answered, and a network check fails before any attempt.
     */
    private class HttpTimeTask : DelayedTask(2) {
        private val unsetValue = -10000

        override fun run() {
            var syncTime = unsetValue.toLong()
            if (NetworkUtils.isNetworkAvailable()) {
                for (url in timeServerUrls) {
                    try {
                        val connection = URL(url).openConnection()
                        connection.connectTimeout = 30000
                        connection.connect()
                        syncTime = connection.date
                        (connection as? HttpURLConnection)?.disconnect()
                        // Recorded together with epochAtSync so later checks can project the
                        // server time forward.
                        elapsedAtSync = SystemClock.elapsedRealtime()
                        break
                    } catch (e: Exception) {
                        continue
                    }
                }
            }
            if (syncTime == unsetValue.toLong()) {
                syncStatus = 2
                elapsedAtSync = 0
                setTimeTrustedWithReason(false, "netfail")
                timeTrusted = true
            } else {
                val now = System.currentTimeMillis()
                epochAtSync = syncTime
                // Within 1800000 ms (30 min) counts as trusted: a server time of 10:00 against a
                // device time of 10:20 passes, but 10:40 does not.
                if (Math.abs(syncTime - now) < 1800000) {
                    setTimeTrustedWithReason(true, "net")
                    timeTrusted = true
                } else {
                    setTimeTrustedWithReason(false, "net")
                    timeTrusted = false
                }
                syncStatus = 3
            }
        }
    }

    /**
     * 0 after reset, 1 while an HTTP fetch is pending, 2 after every server failed, 3 once time is
     * settled by the setting or a fetch.
     */
    internal var syncStatus: Int = 0

    internal var epochAtSync: Long = 0

    internal var elapsedAtSync: Long = 0

    internal val TAG = TimeSync::class.java.simpleName

    /**
     * Read by later checks; true means the clock is treated as trustworthy.
     */
    internal var timeTrusted: Boolean = true

    internal var timeReceiver: TimeChangedReceiver? = null

    val timeChangeListener = object : TimeChangedReceiver.TimeChangeListener {
        override fun onTimeChanged() {
            TimeSync.onTimeChanged()
        }
    }

    /**
     * Order matters: HttpTimeTask stops at the first URL that connects.
     */
    var timeServerUrls = arrayOf(Base64Decoder.decode("aHR0cHM6Ly93d3cuZ29vZ2xlLmNvbQ=="),
        Base64Decoder.decode("aHR0cHM6Ly93d3cuZmFjZWJvb2suY29t"),
        Base64Decoder.decode("aHR0cHM6Ly93d3cud2lraXBlZGlhLm9yZw=="))

    fun onTimeChanged() {
        checkTimeSync()
    }

    private fun setTimeTrustedWithReason(trusted: Boolean, reason: String) {
        reportAutoTimeWithReason(trusted, reason)
    }

    /**
     * Reads the automatic-time setting from Settings.Global on API 17 and above and from
     * Settings.System below, defaulting to 0 (off).
     */
    fun checkTimeSync() {
        val autoTime =
            if (Build.VERSION.SDK_INT >= 17) Settings.Global.getInt(AppContext.getContext().contentResolver,
                Settings.Global.AUTO_TIME, 0) else Settings.System.getInt(AppContext.getContext().contentResolver,
                Settings.Global.AUTO_TIME, 0)
        if (autoTime == 1) {
            reportAutoTime(true)
            timeTrusted = true
            syncStatus = 3
            // A baseline is taken only when none exists, so repeated calls keep the first epoch
            // and elapsed pair.
            if (epochAtSync == 0.toLong() || elapsedAtSync == 0.toLong()) {
                epochAtSync = System.currentTimeMillis()
                elapsedAtSync = SystemClock.elapsedRealtime()
            }
        } else {
            reportAutoTime(false)
            timeTrusted = false
        }
        if (!timeTrusted) {
            timeTrusted = true
            // Returns early while a fetch is pending, so repeated time-change broadcasts don't
            // queue duplicate HttpTimeTasks.
            if (syncStatus == 1) {
                return
            }
            if (epochAtSync == 0.toLong() || elapsedAtSync == 0.toLong()) {
                syncStatus = 1
                DelayedTask.runWithDelay(HttpTimeTask())
            } else {
                // Projects the baseline forward: epoch 1,000,000 ms taken at elapsed 50,000 and
                // now elapsed 110,000 give 1,060,000; a clock reading of 3,000,000 differs by
                // 1,940,000, which is at least 1,800,000, so it is untrusted.
                val deltaRealTime = SystemClock.elapsedRealtime() - elapsedAtSync
                val deltaSimulatedTime = epochAtSync + deltaRealTime
                val now = System.currentTimeMillis()
                if (Math.abs(deltaSimulatedTime - now) < 1800000) {
                    setTimeTrustedWithReason(true, "save")
                    timeTrusted = true
                } else {
                    setTimeTrustedWithReason(false, "save")
                    timeTrusted = false
                }
            }
        }
    }

    /**
     * Logs time_auto_1 with the auto flag and a country value made from the flag and the region
     * code joined by "_".
     */
    private fun reportAutoTime(auto: Boolean) {
        EventLogger.logEvent("as", "time_auto_1", arrayOf<String>("auto", auto.toString(), "country",
            auto.toString() + "_" + DeviceInfo.getRegionCode(AppContext.getContext())))
    }

    /**
     * Logs time_auto_2 with "auto" set to the flag plus "_" and the reason, such as "net", "save"
     * or "netfail".
     */
    private fun reportAutoTimeWithReason(auto: Boolean, reason: String) {
        EventLogger.logEvent("as", "time_auto_2", arrayOf<String>("auto", auto.toString() + "_"
            + reason, "country", auto.toString() + "_" + DeviceInfo.getRegionCode(AppContext.getContext())))
    }
}
