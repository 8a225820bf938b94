/*
 * Analytics sends app events to a single FlurryTracker, which is created when this object is first
 * used. initialize stores the flag, sets up the tracker with the push service from PushManager,
 * and then starts PushManager. Events are also written to the debug log, but only when the flag is
 * on.
 */
package com.talmetec

import android.content.Context
import com.k.push.PushManager
import com.k.push.PushManager.PushService
import com.talmetec.flurry.FlurryTracker
import com.android.absbase.helper.log.LogHelper

object Analytics {

    private val TAG = Analytics::class.java.name

    private var enabled: Boolean = false
    @JvmStatic
    val isEnabled get() = enabled

    @JvmStatic
    fun initialize(context: Context, apiKey: String, enabled: Boolean) {
        // The flag is stored before anything else so that logging through isEnabled already
        // reflects it while the tracker and push setup run.
        Analytics.enabled = enabled
        tracker.initialize(context, apiKey, PushManager.getSdk(), enabled)
        PushManager.init(context, apiKey, enabled)
    }

    @JvmStatic
    fun logEvent(eventName: String?) {
        // The flag gates only the local debug log. The tracker gets every event either way and
        // decides for itself what a null name means.
        if (enabled) {
            LogHelper.d(TAG, eventName)
        }
        tracker.logEvent(eventName)
    }

    @JvmStatic
    fun logEventWithAttributes(eventName: String?, attributes: Map<String, String>) {
        if (enabled) {
            // With {a=1, b=2} this logs "evt[a=1,b=2,]", trailing comma included, in the map's own
            // iteration order.
            val sb = StringBuffer()
            for ((key, value) in attributes) {
                sb.append(key).append("=").append(value).append(",")
            }
            LogHelper.d(TAG, "$eventName[$sb]")
        }
        tracker.logEventWithAttributes(eventName, attributes)
    }

    private val tracker: Tracker = FlurryTracker()

    interface Tracker {
        fun logEvent(eventName: String?)
        fun logEventWithAttributes(eventName: String?, attributes: Map<String, String>)
        fun initialize(context: Context, apiKey: String, pushService: PushService, enabled: Boolean)
    }

    class Request(private var context: Context, @JvmField var id: String) {
        @JvmField
        var attributes: Map<String, String>? = null
    }

}
