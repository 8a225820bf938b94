/*
 * Exercises the activity-start hook in two forms: an interceptor installed on a single activity,
 * and the process-wide HookApplication, which drops intercepted starts and passes the rest to its
 * base context. Each test builds an activity or takes the shared instance, starts intents through
 * it, and reads what was really started back from the Robolectric shadows. The last test replaces
 * the shared instance by reflection first, because that singleton outlives single tests.
 */
package com.android.absbase.helper.internal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HookApplicationTest {

    /**
     * Only intents whose action is "blocked" count as intercepted; rewrite copies the intent and
     * adds a true "rewritten" extra, so an assertion can tell a rewritten start from the untouched
     * original.
     */
    private val interceptor = object : InstrumentationInstaller.Interceptor {
        override fun shouldIntercept(intent: Intent) = intent.action == "blocked"
        override fun rewrite(origin: Intent): Intent = Intent(origin).putExtra("rewritten", true)
    }

    @Test
    fun installedInterceptorRewritesActivityStarts() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(InstrumentationInstaller.install(activity, interceptor))
        // The started intent keeps its action "open" but carries the "rewritten" extra, so on this
        // installed path the start goes through rewrite even though shouldIntercept is false for
        // "open".
        activity.startActivity(Intent("open"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("open", started.action)
        assertTrue(started.getBooleanExtra("rewritten", false))
    }

    @Test
    fun startNothingResolvesFailsToTheCallerThroughTheProxy() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(InstrumentationInstaller.install(activity, interceptor))
        // With checkActivities(true) the shadow application throws when no activity resolves the
        // intent, and the assertion requires that exception to reach the caller through the hook
        // rather than be swallowed.
        shadowOf(activity.application).checkActivities(true)
        assertThrows(ActivityNotFoundException::class.java) { activity.startActivity(Intent("open")) }
    }

    @Test
    fun hookApplicationDropsInterceptedStarts() {
        // the process-wide instance may hold an earlier test's application: a fresh one for this test
        val fresh = HookApplication::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // The nested Holder class keeps the singleton in a static INSTANCE field; setting it with
        // a null receiver replaces that static value, so getInstance on the next line returns this
        // fresh object.
        Class.forName(HookApplication::class.java.name + "\$Holder").getDeclaredField("INSTANCE")
            .apply { isAccessible = true }.set(null, fresh)
        val hook = HookApplication.getInstance()
        hook.setInterceptor(interceptor)
        // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; "blocked" matches the
        // interceptor, so nothing may reach the base context.
        hook.startActivity(Intent("blocked").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        assertNull(shadowOf(hook.base).nextStartedActivity)
        hook.startActivity(Intent("open").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        assertEquals("open", shadowOf(hook.base).nextStartedActivity.action)
        // The shared instance keeps its interceptor across tests, so it is cleared to leave later
        // tests unaffected.
        hook.setInterceptor(null)
    }
}
