/*
 * Draws a row of maxRating star bitmaps, centred across the view, each chosen as full, half or
 * empty by comparing its index with rating. The star size is computed in the maxRating setter from
 * the last measured size, so onMeasure reassigns maxRating to rerun it. Setting rating posts a
 * redraw, which also works from a non-UI thread.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.all.`in`.one.R

import kotlin.math.min

@Suppress("unused")
class RatingBar @JvmOverloads constructor(context: Context,
                                          attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {
    private var starSize: Int = 0
    private var sourceRect: Rect? = null
    private var destRect: Rect? = null
    private var measuredHeight: Int = 0
    private var measuredWidth: Int = 0
    /**
     * Gap in pixels between neighbouring stars.
     */
    private val starSpacing = 4
    var maxRating = 5
        set(value) {
            field = value
            // Width 200, height 40, five stars: (200 - 4*4) / 5 = 36 by integer division, then
            // min(36, 40) = 36.
            starSize = min((measuredWidth - starSpacing * (field - 1)) / field, measuredHeight)
        }
    var rating = 5.0f
        set(value) {
            field = value
            this.postInvalidate()
        }

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val drawFilter: PaintFlagsDrawFilter = PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val fullStar: Bitmap? = BitmapFactory.decodeResource(resources,
            R.drawable.sc_ad_star)
    private val halfStar: Bitmap? = BitmapFactory.decodeResource(resources,
            R.drawable.sc_star_half)
    private val emptyStar: Bitmap? = BitmapFactory.decodeResource(resources,
            R.drawable.sc_star_blank)

    init {
        paint.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()
        // Self-assignment reruns the setter with the new measurements; before the first measure
        // both are 0.
        maxRating = maxRating
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The star images share one size, and each is drawn whole, scaled into destRect.
        sourceRect = Rect(0, 0, fullStar!!.width, fullStar.height)
        destRect = Rect(0, 0, starSize, starSize)
        canvas.drawFilter = drawFilter

        // Centres the row: (200 - 36*5 - 4*4) / 2 = 2 pixels of left margin with the example sizes
        // above.
        destRect!!.left = (measuredWidth - starSize * maxRating - starSpacing * (maxRating - 1)) / 2
        destRect!!.right = destRect!!.left + starSize
        for (i in 0 until maxRating) {
            if (i > 0) {
                destRect!!.left = destRect!!.right + starSpacing
                destRect!!.right = destRect!!.left + starSize
            }
            // For rating 3.5, star 3 passes (3.5 <= 3.5) and 4 > 3.5 gives half, while star 4
            // fails (4.5 > 3.5) and stays empty; rating 3.3 leaves star 3 empty.
            if (i + 0.5f <= rating) {
                if (i + 1 > rating) {
                    canvas.drawBitmap(halfStar!!, sourceRect, destRect!!, paint)
                } else {
                    canvas.drawBitmap(fullStar!!, sourceRect, destRect!!, paint)
                }
            } else {
                canvas.drawBitmap(emptyStar!!, sourceRect, destRect!!, paint)
            }
        }
    }
}
