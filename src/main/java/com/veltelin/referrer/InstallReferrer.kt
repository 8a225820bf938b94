/*
 * Reads the install referrer once per connection and passes it to ReferrerTracker. connect()
 * builds an InstallReferrerClient and starts it with an InstallReferrerCallback. When setup
 * finishes, the callback logs the result code and reads the ReferrerDetails if the client is
 * ready. It then logs the install date once and hands the referrer string to processReferrer.
 * processReferrer lets ReferrerTracker reclassify the source, logs how source and type changed,
 * and logs a masked copy of the referrer. The callback then ends the connection and clears the
 * shared referrerClient field.
 */
package com.veltelin.referrer

import android.content.Context
import android.text.TextUtils
import com.talmetec.EventLogger
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.android.absbase.helper.log.DebugLog
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.PrefStore
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object InstallReferrer {
    @JvmStatic
    var referrerClient: InstallReferrerClient? = null
        private set

    @JvmStatic
    fun formatDate(time: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return sdf.format(Date(time))
    }

    @JvmStatic
    fun disconnect() {
        referrerClient = null
    }

    @JvmStatic
    fun connect(context: Context) {
        // Failures while building or starting the client are only logged; on success the result
        // arrives later in InstallReferrerCallback.
        try {
            referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient!!.startConnection(InstallReferrerCallback())
        } catch (e: Throwable) {
            DebugLog.printStackTrace(e)
        }
    }

    class InstallReferrerCallback : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            // Codes 0, 1 and 2 are logged by name, and any other code is logged as unknown.
            when (responseCode) {
                0 -> EventLogger.log("asinstallref", arrayOf("state", "ok"))
                1 -> EventLogger.log("asinstallref", arrayOf("state", "unavailable"))
                2 -> EventLogger.log("asinstallref", arrayOf("state", "not_supported"))
                else -> EventLogger.log("asinstallref", arrayOf("state", "unknown"))
            }

            var response: ReferrerDetails? = null
            try {
                // Details are read only from a ready client; on failure response stays null and
                // only release() runs.
                if (referrerClient != null && referrerClient!!.isReady()) {
                    response = referrerClient!!.getInstallReferrer()
                }
            } catch (e: Throwable) {
                DebugLog.printStackTrace(e)
            }

            if (response != null) {
                response.getReferrerClickTimestampSeconds()

                val installBeginTime = response.getInstallBeginTimestampSeconds()

                try {
                    // The timestamp is in seconds, so it is scaled to milliseconds for formatDate;
                    // for example, 1700000000 becomes 1700000000000.
                    val finalTime = installBeginTime * 1000
                    val dateStr = InstallReferrer.formatDate(finalTime)
                    // The stored flag makes the install-date event fire once per app data; a
                    // failure here is swallowed and does not stop referrer processing.
                    if (!PrefStore.PrefStoreFactory.getStore(PrefStore.getDefaultSpName())
                            .getBoolean("IRP_ALREADY_RECORD_TIME", false)
                    ) {
                        EventLogger.log(
                            "asinstalltime",
                            arrayOf(
                                "time",
                                dateStr
                            )
                        )
                        PrefStore.PrefStoreFactory.getStore(PrefStore.getDefaultSpName()).putBoolean(
                            "IRP_ALREADY_RECORD_TIME",
                            true
                        )
                    }
                } catch (e: Exception) {
                    //ignore
                }

                val referrerUrl = response.getInstallReferrer()
                // A null or empty referrer skips processReferrer, so ReferrerTracker keeps its
                // stored source.
                if (!TextUtils.isEmpty(referrerUrl)) {
                    InstallReferrer.processReferrer(referrerUrl)
                }
            }
            // The connection is ended after one read, whether or not details were obtained.
            release()
        }

        override fun onInstallReferrerServiceDisconnected() {
            // A lost service connection also releases the client, and no reconnect is attempted.
            release()
        }

        private fun release() {
            // Errors from endConnection are only logged, and disconnect() still clears the field.
            try {
                if (referrerClient != null) {
                    referrerClient!!.endConnection()
                }
            } catch (e: Throwable) {
                DebugLog.printStackTrace(e)
            }
            disconnect()
        }
    }

    @JvmStatic
    fun processReferrer(referrer: String) {
        if (DebugChecker.isDebuggable()) {
            DebugLog.debug("asinstallref", "installReferrer：" + referrer)
        }
        // Snapshot taken before handleReferrer, which updates source and type through applySource.
        val oldSrc = ReferrerTracker.instance.source
        val oldType = ReferrerTracker.instance.type
        ReferrerTracker.instance.handleReferrer(referrer, true)
        val newSrc = ReferrerTracker.instance.source
        val newType = ReferrerTracker.instance.type

        EventLogger.log("asinstallref_diff",
            arrayOf("diff", "$oldSrc=$newSrc",
            "difftype", "$oldType=$newType")
        )

        // These events fire only when the type crosses between 0 and non-zero. For example, 0 to
        // 99 logs asotob, while 99 to -1 logs nothing extra.
        if (oldType == 0 && newType != 0) {
            EventLogger.log("asotob",
                arrayOf("diff", "$oldSrc=$newSrc",
                "difftype", "$oldType=$newType")
            )
        } else if (oldType != 0 && newType == 0) {
            EventLogger.log("asbtoo",
                arrayOf("diff", "$oldSrc=$newSrc",
                "difftype", "$oldType=$newType")
            )
        }

        try {
            var temp = referrer
            var splitter = "%26"
            var kvSplitter = "%3D"
            // A malformed escape makes decode throw, and the raw string is then split on the
            // encoded separators %26 and %3D instead.
            try {
                temp = URLDecoder.decode(temp, "UTF-8")
                splitter = "&"
                kvSplitter = "="
            } catch (e: Exception) {
                //ignore
            }

            var loggedReferrer = StringBuffer()

            // Example: the decoded referrer utm_source=abc&flag&id=<25-character value> is logged
            // as utm_source=abc&flag=_&id=XXX.
            val keyValues = temp.split(splitter.toRegex()).dropLastWhile { it.isEmpty() }
            for (keyValue in keyValues) {
                val kv = keyValue.split(kvSplitter.toRegex()).dropLastWhile { it.isEmpty() }
                if (loggedReferrer.isNotEmpty()) {
                    loggedReferrer.append("&")
                }
                if (kv.isNotEmpty()) {
                    if (kv.size > 1) {
                        loggedReferrer.append(kv[0]).append("=")
                        // Long values are masked in the logged referrer
                        if (kv[1].length > 20) {
                            loggedReferrer.append("XXX")
                        } else {
                            loggedReferrer.append(kv[1])
                        }
                    } else {
                        // A key with no value, or with an empty value dropped by dropLastWhile, is
                        // written as key=_.
                        loggedReferrer.append(kv[0]).append("=_")
                    }
                }
            }
            EventLogger.log("asinstallref", arrayOf("referrer", loggedReferrer.toString()))
        } catch (e: Exception) {
            //ignore
        }
    }
}
