/*
 * Tests ThemeRegistry as a process-wide object loaded from the app's assets. loadThemes reads the
 * theme packages and takes the current one from DeskclockSettings.selectedThemePackage, falling
 * back to the first theme dir when nothing is stored. setCurrentPackage switches the theme, posts
 * an ApplyThemeEvent to subscribers registered through the registry, and stores the choice so the
 * next loadThemes keeps it.
 */
package com.evdarix.deskclock.plugin

import android.graphics.Color
import com.evdarix.deskclock.data.DeskclockSettings
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The built-in themes from the assets, loaded as the app's start loads them. */
@RunWith(RobolectricTestRunner::class)
class ThemeRegistryTest {
    private val mint = "alarmclock.alarmclock.alarm.clock.plugin.theme.mint"
    private val default = "alarmclock.alarmclock.alarm.clock.plugin.theme.default"

    /**
     * Collects every ApplyThemeEvent it receives. EventBus's default thread mode delivers on the
     * posting thread, so the list is already filled when setCurrentPackage returns.
     */
    class Subscriber {
        val events = ArrayList<ApplyThemeEvent>()

        @Subscribe
        fun onApplyThemeEvent(event: ApplyThemeEvent) {
            events.add(event)
        }
    }

    @Before
    fun loadThemes() {
        // a first start: no theme chosen yet (the preferences outlive a test in PrefStore's cache)
        DeskclockSettings.selectedThemePackage = ""
        ThemeRegistry.loadThemes()
    }

    @Test
    fun loadingFindsBothThemesAndStartsOnTheFirstThemeDir() {
        assertTrue(ThemeRegistry.getLoadedPackageNames().containsAll(listOf(mint, default)))
        // The key order of getThemes follows the load order with mint first, which is why mint
        // becomes current on a first start.
        assertEquals(listOf(mint, default), ThemeRegistry.getThemes().keys.toList())
        assertEquals(mint, ThemeRegistry.getCurrentPackageName())
        assertEquals("Mint", ThemeRegistry.getCurrentTheme()!!.config.name)
        assertFalse(ThemeRegistry.isDefaultTheme())
        assertNotNull(ThemeRegistry.getCurrentResolver()!!.getDrawable("main_bg"))
        assertNotNull(ThemeRegistry.getCurrentResolver()!!.getDialConfig())
    }

    @Test
    fun applyingAThemeRecoloursNotifiesAndIsKeptForTheNextStart() {
        val subscriber = Subscriber()
        ThemeRegistry.register(subscriber)
        try {
            ThemeRegistry.setCurrentPackage(default)
        } finally {
            ThemeRegistry.unregister(subscriber)
        }
        assertEquals(listOf(ApplyThemeEvent(default)), subscriber.events)
        val resolver = ThemeRegistry.getCurrentResolver()!!
        // Each resolver reads mainTone from its own theme. Switching therefore changes the current
        // resolver's colour, while mint's resolver keeps its own.
        assertEquals(Color.parseColor("#E8EAF6"), resolver.getColor(resolver.themeData.mainTone))
        assertEquals(Color.parseColor("#E8F5E9"), ThemeRegistry.getResolver(mint)!!.let { it.getColor(it.themeData.mainTone) })
        assertTrue(ThemeRegistry.isDefaultTheme())

        // Reloading plays the part of the next start: the stored package wins over the first-dir
        // fallback.
        ThemeRegistry.loadThemes()
        assertEquals(default, ThemeRegistry.getCurrentPackageName())
    }
}
