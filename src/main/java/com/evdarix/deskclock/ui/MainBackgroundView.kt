package com.evdarix.deskclock.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * The main screen's themed background. A new theme's background is revealed in a growing circle
 * from the centre (DeskClock sets backgroundDrawable, maxRadius and revealAnimator, which a
 * MainBackgroundUpdateListener drives), then becomes the background.
 */
class MainBackgroundView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Running reveal, or null. */
    var revealAnimator: ValueAnimator? = null

    /** The background being revealed, with bounds centred on (0, 0). (JVM names apart from View's.) */
    @get:JvmName("getRevealDrawable")
    @set:JvmName("setRevealDrawable")
    var backgroundDrawable: Drawable = ColorDrawable(Color.TRANSPARENT)

    var maxRadius: Float = 0f

    /** 0..1 of maxRadius. */
    var revealFraction: Float = 0f

    private var alarmBackground: Drawable? = null
    private val clip = Path()

    val centerX: Int
        get() = width / 2

    val centerY: Int
        get() = height / 2

    fun setAlarmBackground(drawable: Drawable?) {
        alarmBackground = drawable
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        alarmBackground?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
        if (revealAnimator != null) {
            canvas.save()
            canvas.translate(centerX.toFloat(), centerY.toFloat())
            clip.reset()
            clip.addCircle(0f, 0f, maxRadius * revealFraction, Path.Direction.CW)
            canvas.clipPath(clip)
            backgroundDrawable.draw(canvas)
            canvas.restore()
        }
    }
}
