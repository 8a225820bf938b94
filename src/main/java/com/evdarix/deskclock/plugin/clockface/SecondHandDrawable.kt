package com.evdarix.deskclock.plugin.clockface

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import java.util.Calendar

/**
 * Draws a single drawable rotated around a pivot, either spinning continuously or swinging
 * between [minAngle] and [maxAngle].
 */
class SecondHandDrawable(
    private val drawableResName: String,
    private val xFactor: Float,
    private val yFactor: Float,
    private var speed: Int,
    private val minAngle: Int,
    private val maxAngle: Int,
    resources: Resources,
    packageName: String
) : PluginRenderer(resources, packageName) {

    private val drawable: Drawable? = loadDrawable(drawableResName)
    /**
     * Kept between draws. The continuous and alternating modes move it by speed degrees on each
     * draw call.
     */
    private var angle = 0f

    override fun draw(canvas: Canvas, paint: Paint?, centerX: Int, centerY: Int, calendar: Calendar): Boolean {
        if (drawable == null) return false

        val millis = calendar[Calendar.MILLISECOND]
        val angleRange = maxAngle - minAngle

        // Update the clock hand angle
        if (angleRange == 360) { // Clock hand rotates continuously
            // Wraps to the opposite limit, so with minAngle 0 and maxAngle 360 the hand keeps
            // turning.
            angle += speed
            if (angle < minAngle) {
                angle = maxAngle.toFloat()
            } else if (angle > maxAngle) {
                angle = minAngle.toFloat()
            }
        } else if (speed == 0) { // Clock hand work in two directions and reversed
            // Driven by the clock rather than by frame count: one swing each way per second. With
            // -30..30, 250 ms gives -30 + 60*250/500 = 0 going out, and 750 ms gives 0 coming
            // back.
            val subtractMillis = millis - 500
            if (subtractMillis < 0) {
                angle = minAngle + angleRange * 1f * millis / 500
            } else {
                angle = maxAngle - angleRange * 1f * subtractMillis / 500
            }
        } else { //  Clock hand works in alternate directions
            // Clamps at a limit and flips the sign of speed, which is why speed is a var.
            angle += speed
            if (angle > maxAngle) {
                angle = maxAngle.toFloat()
                speed = -speed //  Set rate of opposite
            } else if (angle < minAngle) {
                angle = minAngle.toFloat()
                speed = -speed //  Set rate of opposite
            }
        }

        // The factors scale the centre coordinates, so 1.0 puts the pivot at (centerX, centerY).
        val pivotX = xFactor * centerX
        val pivotY = yFactor * centerY
        canvas.save()

        // Rotate to draw the second hand
        canvas.translate(pivotX, pivotY)
        canvas.rotate(angle)

        drawable.draw(canvas)

        // Restore the canvas
        canvas.restore()
        return true
    }
}
