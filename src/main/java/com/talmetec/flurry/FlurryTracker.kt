/*
 * FlurryTracker forwards analytics events to the Flurry agent. initialize turns on Flurry logging
 * when the flag is on and sets up crash capture, 10-second session continuation, counting of
 * background sessions and a session-start log hook. It attaches a marketing module when the push
 * service supports one, then builds the agent. Logging calls with a null name are dropped.
 */
package com.talmetec.flurry

import android.content.Context
import android.util.Log
import com.talmetec.Analytics
import com.k.push.PushManager.PushService
import com.android.absbase.helper.log.LogHelper
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryAgentListener

class FlurryTracker : Analytics.Tracker {
    override fun initialize(context: Context, apiKey: String, pushService: PushService, enabled: Boolean) {
        // This is set before the builder so the session-start callback reads the current flag.
        debug = enabled
        val builder = FlurryAgent.Builder().withLogEnabled(enabled).withCaptureUncaughtExceptions(true).withContinueSessionMillis(10000)
                .withIncludeBackgroundSessionsInMetrics(true).withLogLevel(Log.VERBOSE).withListener(object : FlurryAgentListener {
                    override fun onSessionStarted() {
                        if (debug) LogHelper.d(tag, "onSessionStarted")
                    }
                })
        // Only a MarketingPushProvider adds a marketing module. Its module must be added before
        // build so the agent starts with messaging set up.
        if (pushService is MarketingPushProvider) {
            pushProvider = pushService
            builder.withModule(pushProvider!!.getMarketingModule())
        }
        builder.build(context, apiKey)
    }

    /**
     * This stays null unless initialize received a MarketingPushProvider.
     */
    private var pushProvider: MarketingPushProvider? = null

    override fun logEvent(eventName: String?) {
        if (eventName != null) {
            FlurryAgent.logEvent(eventName)
        }
    }

    override fun logEventWithAttributes(eventName: String?, attributes: Map<String, String>) {
        if (eventName != null) {
            FlurryAgent.logEvent(eventName, attributes)
        }
    }

    private var debug = false

    companion object {
        val tag: String = FlurryTracker::class.java.name
    }

}
