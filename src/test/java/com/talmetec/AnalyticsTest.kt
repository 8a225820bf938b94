package com.talmetec

import com.ads.core.report.EventReporter
import com.evdarix.deskclock.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Events logged by the app's code reach the Flurry tracker that the app's start sets up. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFlurryAgent::class])
class AnalyticsTest {

    @Test
    fun loggedEventReachesTheTracker() {
        val app = RuntimeEnvironment.getApplication()
        Analytics.initialize(app, app.getString(R.string.flurry_api_key), false)
        ShadowFlurryAgent.events.clear()
        // the forms ReferrerTask, ReferrerTracker and InstallReferrer call
        EventLogger.log("fun", "utm_source", "utm_source", "null")
        EventLogger.log("fun", "buyuser", arrayOf("source", "gp", "version"))
        EventLogger.log("asinstallref", arrayOf("state", "ok"))
        // the ads layer's reporter
        EventReporter.track("splash_show")
        assertEquals(listOf("fun_utm_source{utm_source=null}", "fun_buyuser{source=gp}", "asinstallref{state=ok}", "as_splash_show{usertype=false, buyuser=}"),
                ShadowFlurryAgent.events)
    }
}
