/*
 * Renders the current theme's dial into a bitmap and samples pixels to check where the hands fall.
 * It then checks FlipOnClickListener, which on a click switches to the next loaded theme through a
 * timed animation and leaves the view visible and unrotated when it ends. Native graphics mode
 * makes drawing real, so pixels can be read, and the xxhdpi qualifier fixes the density at which
 * the art is loaded. Each test starts with no stored theme, so mint is current.
 */
package com.evdarix.deskclock.plugin.clockface

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.android.absbase.AppContext
import com.evdarix.deskclock.data.DeskclockSettings
import com.evdarix.deskclock.plugin.ThemeRegistry
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.Calendar

/** The current theme's analog clock face, and the flip to the next theme. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class ClockFaceTest {

    @Before
    fun loadThemes() {
        // a first start: no theme chosen yet (the preferences outlive a test in PrefStore's cache)
        DeskclockSettings.selectedThemePackage = ""
        ThemeRegistry.loadThemes()
    }

    @Test
    fun dialDrawsTheHandsForTheTime() {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // At 15:00:45 each hand points along a different axis (hour right, minute up, second
        // left), so a sample on one hand cannot hit another.
        val time = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 15); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 45); set(Calendar.MILLISECOND, 0)
        }
        // The samples below are offsets from the middle (150,150) of the 300 square: 40 px right,
        // 40 px up, 90 px left, 80 px down, plus a corner pixel.
        ThemeRegistry.getCurrentResolver()!!.getDialConfig()!!.draw(Canvas(bitmap), null, 300, 300, time)

        // the mint theme's art: hour hand to 3 o'clock, minute hand up, second hand to 45 s
        assertEquals(Color.parseColor("#FF9800"), bitmap.getPixel(190, 150))
        assertEquals(Color.parseColor("#E1F5FE"), bitmap.getPixel(150, 110))
        assertEquals(Color.parseColor("#212121"), bitmap.getPixel(60, 150))
        assertEquals(Color.parseColor("#66BB6A"), bitmap.getPixel(150, 230))
        assertEquals(Color.parseColor("#0B3D0F"), bitmap.getPixel(5, 5))
    }

    @Test
    fun clickFlipsToTheNextTheme() {
        val view = View(AppContext.getContext())
        // Constructing the listener attaches it to the view as a side effect, which is why its
        // value is not kept and performClick still starts the flip.
        FlipOnClickListener(view, null)
        view.performClick()
        // The flip animation runs on the main looper's clock; advancing two seconds of fake time
        // lets it finish before the state checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals("alarmclock.alarmclock.alarm.clock.plugin.theme.default", ThemeRegistry.getCurrentPackageName())
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(0f, view.rotationX)
    }
}
