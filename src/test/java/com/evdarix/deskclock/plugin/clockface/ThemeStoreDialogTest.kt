/*
 * Opens ThemeStoreDialog the way a user would, by clicking the theme store entry in
 * SettingsActivity and idling the main looper until the dialog fragment is added under its tag.
 * The ViewPager holds the theme previews with mint at page 0 and default at page 1. Confirming
 * applies the page currently shown, while tapping a preview applies that page's theme at once;
 * both close the dialog. Each test resets the stored theme first, so mint is current unless the
 * test changes it.
 */
package com.evdarix.deskclock.plugin.clockface

import android.app.Dialog
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.DeskclockSettings
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.evdarix.deskclock.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The theme store, opened from the settings entry, applies the theme of the page swiped to or tapped. */
@RunWith(RobolectricTestRunner::class)
class ThemeStoreDialogTest {
    private val mint = "alarmclock.alarmclock.alarm.clock.plugin.theme.mint"
    private val default = "alarmclock.alarmclock.alarm.clock.plugin.theme.default"

    @Before
    fun firstStart() {
        DeskclockSettings.selectedThemePackage = ""
        ThemeRegistry.loadThemes()
    }

    /**
     * The click posts the fragment transaction, so the looper must idle before findFragmentByTag
     * can see the dialog.
     */
    private fun openFromSettings(): Dialog {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.menu_item_theme_store).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return (settings.fragmentManager.findFragmentByTag(ThemeStoreDialog.getDialogTag()) as ThemeStoreDialog).dialog
    }

    @Test
    fun swipingToAThemeAndConfirmingAppliesIt() {
        val dialog = openFromSettings()
        // Opening the store does not change the current theme, and its ad container is already
        // visible.
        assertEquals(mint, ThemeRegistry.getCurrentPackageName())
        // its flow ad is filled from the waterfall's placeholder
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ad_content_layout).visibility)
        // Moving the pager to page 1 is how the swipe is made here; tv_confirm then applies
        // whatever page is current.
        dialog.findViewById<ViewPager>(R.id.viewpager_preview).currentItem = 1
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(default, ThemeRegistry.getCurrentPackageName())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun tappingAPreviewAppliesItsTheme() {
        // Starting from default shows that the tap applies the tapped page (mint) rather than
        // reapplying the current theme.
        ThemeRegistry.setCurrentPackage(default)
        val dialog = openFromSettings()
        // Child 0 of the pager holds mint's preview here, as the assertion below expects.
        dialog.findViewById<ViewPager>(R.id.viewpager_preview).getChildAt(0).findViewById<View>(R.id.preview).performClick()
        assertEquals(mint, ThemeRegistry.getCurrentPackageName())
        assertFalse(dialog.isShowing)
    }
}
