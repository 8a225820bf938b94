package com.evdarix.deskclock.plugin.clockface

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import java.util.Calendar

/**
 * Draws the hour, minute, optional second and optional center drawables of an analog clock.
 * The drawables are loaded lazily on the first draw.
 */
class AnalogClockDrawable(
    private val pointerData: PointerData,
    resources: Resources,
    packageName: String
) : PluginRenderer(resources, packageName) {

    private var hourDrawable: Drawable? = null
    private var minuteDrawable: Drawable? = null
    private var secondDrawable: Drawable? = null
    private var centerDrawable: Drawable? = null

    /**
     * Loading runs once. A drawable that loads as null stays null, and its hand is skipped on
     * every later draw without another attempt.
     */
    private var initialized = false

    override fun draw(canvas: Canvas, paint: Paint?, centerX: Int, centerY: Int, calendar: Calendar): Boolean {
        if (!initialized) {
            hourDrawable = loadDrawable(pointerData.hourDrawableResName)
            minuteDrawable = loadDrawable(pointerData.minuteDrawableResName)
            pointerData.secondDrawableResName?.let { secondDrawable = loadDrawable(it) }
            pointerData.centerDrawableResName?.let { centerDrawable = loadDrawable(it) }
            initialized = true
        }

        val seconds = calendar[Calendar.SECOND]
        val minutes = calendar[Calendar.MINUTE]
        val hour = calendar[Calendar.HOUR]
        val milliseconds = calendar[Calendar.MILLISECOND]

        // Draw the hour hand
        if (hourDrawable != null) {
            // Calendar.HOUR runs 0 to 11. At 3:30:00 this is 12,600,000 ms, and 12,600,000 / 3.6e6
            // = 3.5 hours, then / 12 * 360 = 105 degrees.
            val hourFloat = hour * 3600_000L + minutes * 60_000L + seconds * 1_000L + milliseconds
            val pivotX = centerX * pointerData.hourX
            val pivotY = centerY * pointerData.hourY

            canvas.save()

            // Rotate to draw the hour hand
            canvas.translate(pivotX, pivotY)
            canvas.rotate(hourFloat / 3.6E06f / 12.0f * 360.0f)

            hourDrawable?.draw(canvas)

            // Restore the canvas
            canvas.restore()
        }

        // Draw the minute hand
        if (minuteDrawable != null) {
            // Milliseconds into the hour. At 30:00 this is 1,800,000, and / 60000.01 / 60 * 360
            // gives about 180 degrees.
            val minuteFloat = milliseconds + (minutes * 60_000L + seconds * 1_000L)
            val pivotX = centerX * pointerData.minuteX
            val pivotY = centerY * pointerData.minuteY

            canvas.save()

            // Rotate to draw the minute hand
            canvas.translate(pivotX, pivotY)
            canvas.rotate(minuteFloat / 60000.01f / 60.0f * 360.0f)

            minuteDrawable?.draw(canvas)

            // Restore the canvas
            canvas.restore()
        }

        // Draw the second hand
        if (enabled && secondDrawable != null) {
            val pivotX = centerX * pointerData.secondX
            val pivotY = centerY * pointerData.secondY

            canvas.save()

            // Rotate to draw the second hand
            canvas.translate(pivotX, pivotY)
            // Uses whole seconds only, so the hand steps once per second. For example, 15 s gives
            // 90 degrees.
            canvas.rotate(360f * (seconds / 60f))

            secondDrawable?.draw(canvas)

            // Restore the canvas
            canvas.restore()
        }

        // Draw the center of the pointer
        if (centerDrawable != null) {
            // The offset is undone by hand instead of with save/restore, so both translations must
            // stay equal and opposite.
            canvas.translate(centerX * 0.5f, centerY * 0.5f)
            centerDrawable?.draw(canvas)
            canvas.translate(-centerX * 0.5f, -centerY * 0.5f)
        }
        return true
    }
}
