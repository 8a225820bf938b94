package com.ixsavo.config

import android.content.Context
import android.content.pm.ApplicationInfo
import com.M.M.appcache.IdDataRequester
import com.M.M.appcache.servePayload
import com.M.M.feedback.AppIdentity
import com.android.absbase.AppContext
import com.android.absbase.utils.DebugChecker
import com.bumi.ads.core.InstallTracker
import com.ixsavo.config.ConfigModule.RateConfig
import com.sellemex.regiontime.RemoteConfig
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigManagerTest {
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        setDebuggable(null)
    }

    @Test
    fun ruleSetIsParsedAndMergedForThisRegion() {
        val here = AppIdentity.getIdentifier()
        val sample = """{"rules":[
            [{"real":1,"fake":0,"star":3},{"zc":"$here","star":5},{"zc":"~$here","real":0},{"zc":"ZZ","star":1}],
            [{"star":2}]]}"""
        val set = AbstractRuleSet.RULE_FACTORY.createFromJson(4, sample, ConfigModule::class.java)!!
        val rate = set.rules!![0]
        assertEquals(5, rate.starThreshold)
        assertTrue(rate.isEnabled)
        assertFalse(rate.inRegion)
        assertEquals(2, set.rules!![1].starThreshold)
    }

    @Test
    fun malformedConfigsGiveNoRules() {
        assertNull(AbstractRuleSet.RULE_FACTORY.createFromJson(4, "not json", ConfigModule::class.java))
        assertNull(AbstractRuleSet.RULE_FACTORY.createFromJson(4, """{"rules":[{"star":1}]}""", ConfigModule::class.java)!!.rules)
    }

    @Test
    fun configFromTheDataServerReachesListenersAndReaders() {
        val payload = """{"4":{"rules":[[{"star":2}]]},"8":{"rules":[[{"interval":5,"pns":"a.b"}]]}}"""
        server = servePayload(payload)
        // The host's PATH has an "su", so the requester is set up only in a debuggable build.
        setDebuggable(true)
        InstallTracker.instance.config.dataUrl = "http://127.0.0.1:${server!!.address.port}/"

        // What the app's start does
        val manager = RemoteConfigManager.getInstance()
        val client = IdDataRequester()
        manager.client = client
        RemoteConfig.loader.ensureInstance()

        var updated = false
        manager.listeners[4] = object : RemoteConfigManager.ConfigListener {
            override fun onConfigUpdated() {
                updated = true
            }
        }
        manager.addPendingIds(4)
        val deadline = System.currentTimeMillis() + 10000
        while (client.lastUpdated == 0L && System.currentTimeMillis() < deadline) Thread.sleep(20)

        // What the job service runs
        RemoteConfigManager.RefreshTask().run()
        assertTrue(updated)
        val rate = manager.getConfig(4, ConfigModule::class.java) as RateConfig?
        assertEquals(2, rate!!.starThreshold)
        assertNotNull(manager.getConfig(8, RemoteConfig.ConfigFetcher::class.java))
        val stored = AppContext.getContext().getSharedPreferences("scconfig", Context.MODE_PRIVATE)
        assertTrue(stored.contains("4") && stored.contains("8"))
    }

    @Test
    fun updatedConfigReplacesTheRulesReadBefore() {
        // What the app's start does; the payloads come as the requester hands them on
        val manager = RemoteConfigManager.getInstance()
        val client = IdDataRequester()
        manager.client = client
        manager.addPendingIds(4)

        client.onDataReceived("""{"4":{"rules":[[{"star":6}]]}}""")
        RemoteConfigManager.RefreshTask().run()
        assertEquals(6, (manager.getConfig(4, ConfigModule::class.java) as RateConfig?)!!.starThreshold)

        client.onDataReceived("""{"4":{"rules":[[{"star":7}]]}}""")
        RemoteConfigManager.RefreshTask().run()
        assertEquals(7, (manager.getConfig(4, ConfigModule::class.java) as RateConfig?)!!.starThreshold)
    }

    private fun setDebuggable(debuggable: Boolean?) {
        val info = AppContext.getContext().applicationInfo
        info.flags = if (debuggable == true) info.flags or ApplicationInfo.FLAG_DEBUGGABLE
        else info.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        DebugChecker::class.java.getDeclaredField("cachedDebuggable").apply { isAccessible = true }.set(DebugChecker, null)
    }
}
