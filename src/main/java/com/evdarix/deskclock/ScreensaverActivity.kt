/*
 * Builds its view in code: a single gray TextClock on black, kept on, full screen and dimmed,
 * which closes when a touch ends.
 */
package com.evdarix.deskclock

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.TextClock
import com.evdarix.deskclock.data.DeskclockSettings

/** Night mode: a dimmed full-screen clock of the current time that closes on touch. */
class ScreensaverActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // 0.1 dims only this window, overriding the system brightness while it is shown.
        window.attributes = window.attributes.apply { screenBrightness = 0.1f }
        val clock = TextClock(this).apply {
            id = R.id.screensaver_clock
            // The app's own setting decides, since both patterns get the same value; neither
            // pattern shows AM/PM.
            val pattern = if (DeskclockSettings.is24HourMode()) "HH:mm" else "h:mm"
            format12Hour = pattern
            format24Hour = pattern
            gravity = Gravity.CENTER
            setTextColor(Color.GRAY)
            setBackgroundColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 96f)
        }
        setContentView(clock)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every event is consumed, so nothing under the clock reacts; the activity closes when the
        // finger lifts.
        if (ev.action == MotionEvent.ACTION_UP) finish()
        return true
    }
}
