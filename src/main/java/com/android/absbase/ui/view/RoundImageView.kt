/*
 * Paints the image drawable through a BitmapShader stretched to the view's size, so drawing a
 * shape with that paint shows the image cut to the shape. The shape is a circle or a rounded
 * rectangle, chosen by XML attributes read once in init. Per-corner "NotRound" flags paint square
 * patches over chosen corners, and "RoundOnly" flags push the rectangle past the view's edges so
 * only top arcs show. onSizeChanged must set bounds before the rectangle is drawn; any exception
 * in onDraw is swallowed, with a stack trace printed only in debuggable builds.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.all.`in`.one.R
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.DeviceInfo

@Suppress("unused")
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var lockBottomRightNotRound = false
    private var lockBottomLeftNotRound = false
    private var lockTopLeftNotRound = false
    private var lockTopRightNotRound = false
    private var lockTopLeftRoundOnly = false
    private var lockTopRightRoundOnly = false

    private var lockIsCircle = false

    private var roundRadius: Float = 0.0f

    /**
     * Null until the first onSizeChanged; a draw before that throws on !!, which onDraw's catch
     * absorbs.
     */
    private var bounds: RectF? = null
    private val matrix: Matrix = Matrix()
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Resource drawn only while no drawable is set; 0 means none.
     */
    var defaultImageResource: Int = 0

    init {
        val array = context
                .obtainStyledAttributes(attrs, R.styleable.RoundImageView)
        lockBottomRightNotRound = array.getBoolean(
                R.styleable.RoundImageView_lockBottomRightNotRound, false)
        lockBottomLeftNotRound = array.getBoolean(
                R.styleable.RoundImageView_lockBottomLeftNotRound, false)
        lockTopLeftNotRound = array.getBoolean(
                R.styleable.RoundImageView_lockTopLeftNotRound, false)
        lockTopRightNotRound = array.getBoolean(
                R.styleable.RoundImageView_lockTopRightNotRound, false)
        lockTopLeftRoundOnly = array.getBoolean(
                R.styleable.RoundImageView_lockTopLeftRoundOnly, false)
        lockTopRightRoundOnly = array.getBoolean(
                R.styleable.RoundImageView_lockTopRightRoundOnly, false)
        lockIsCircle = array.getBoolean(
                R.styleable.RoundImageView_lockIsCircle, false)
        // Without lockRoundRadius the radius is 7dp converted to pixels.
        roundRadius = array.getDimension(
                R.styleable.RoundImageView_lockRoundRadius, DeviceInfo.dipToPx(this.context, 7.0f).toFloat())
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        try {
            var braw = drawable
            if (braw == null && defaultImageResource != 0) {
                braw = context.resources.getDrawable(defaultImageResource)
            }
            if (braw != null) {
                setUpShader(braw)
                // Centred circle whose radius comes from width alone: a 100x100 view gives centre
                // (50, 50) and radius 46.
                if (lockIsCircle) {
                    canvas.drawCircle(
                            (width / 2).toFloat(),
                            (height / 2).toFloat(),
                            (width / 2 - 4).toFloat(), paint)
                } else {
                    // Extending bounds 20 pixels down and right moves the bottom and right corners
                    // off the view, so only the top-left arc is visible.
                    if (lockTopLeftRoundOnly) {
                        bounds!!.bottom += 20.0f
                        bounds!!.right += 20.0f
                    }
                    // Mirror of the case above: growing down and left leaves only the top-right
                    // arc visible.
                    if (lockTopRightRoundOnly) {
                        bounds!!.bottom += 20.0f
                        bounds!!.left -= 20.0f
                    }
                    canvas.drawRoundRect(bounds!!, roundRadius, roundRadius, paint)
                    // The shader paint fills this square with the matching part of the image,
                    // covering the arc so the corner looks square; with radius 21 it spans 0..21
                    // on both axes.
                    if (lockTopLeftNotRound) {
                        canvas.drawRect(0.0f, 0.0f, roundRadius, roundRadius, paint)
                    }
                    if (lockTopRightNotRound) {
                        canvas.drawRect(width - roundRadius, 0.0f, width.toFloat(),
                                roundRadius, paint)
                    }
                    if (lockBottomLeftNotRound) {
                        canvas.drawRect(0.0f, height - roundRadius, roundRadius,
                                height.toFloat(), paint)
                    }
                    if (lockBottomRightNotRound) {
                        canvas.drawRect(width - roundRadius, height - roundRadius, width.toFloat(),
                                height.toFloat(), paint)
                    }
                }
            }
        } catch (e: Exception) {
            // DebugChecker gates the trace, so release builds drop drawing errors silently.
            if (DebugChecker.isDebuggable()) {
                e.printStackTrace()
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    /**
     * A BitmapDrawable gives its bitmap directly; other drawables are rendered into a new
     * ARGB_8888 bitmap at their intrinsic size. A drawable reporting no intrinsic size (-1) makes
     * createBitmap throw, which onDraw's catch absorbs.
     */
    private fun setUpShader(drawable: Drawable) {
        val bitmap: Bitmap
        if (drawable is BitmapDrawable) {
            bitmap = drawable.bitmap
        } else {
            var width = drawable.intrinsicWidth
            var height = drawable.intrinsicHeight
            // Once laid out, a nine-patch is rendered at the view's size so its stretch regions
            // apply instead of a plain scale.
            if (drawable is NinePatchDrawable && this.width != 0 && this.height != 0) {
                width = this.width
                height = this.height
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
        }
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP)
        // These width and height are the view's, since the locals above live only inside the else
        // block: a 300x200 bitmap in a 150x150 view scales by 0.5 and 0.75, so aspect is not kept.
        matrix.setScale(width * 1.0f / bitmap.width,
                height * 1.0f / bitmap.height)
        bitmapShader.setLocalMatrix(matrix)
        paint.shader = bitmapShader
    }

    @Suppress("unused")
    fun setRadius(radius: Int) {
        roundRadius = radius.toFloat()
    }
}
