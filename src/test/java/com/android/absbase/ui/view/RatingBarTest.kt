package com.android.absbase.ui.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.android.absbase.AppContext
import com.android.absbase.ui.widget.corner.RoundCornerDecorator
import com.android.absbase.ui.widget.drawable.RoundCornerDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class RatingBarTest {

    @Test
    fun starsAreFullHalfOrEmptyByRating() {
        val bar = RatingBar(AppContext.getContext())
        bar.rating = 3.5f
        bar.measure(View.MeasureSpec.makeMeasureSpec(136, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 136, 24)
        val canvas = Canvas(Bitmap.createBitmap(136, 24, Bitmap.Config.ARGB_8888))
        bar.draw(canvas)
        val drawn = Regex("sc_(ad_star|star_half|star_blank)").findAll(shadowOf(canvas).description).map { it.value }.toList()
        assertEquals(listOf("sc_ad_star", "sc_ad_star", "sc_ad_star", "sc_star_half", "sc_star_blank"), drawn)
    }

    @Test
    fun roundCornerDecoratorWrapsOnlyWithEightRadii() {
        val color = ColorDrawable(Color.BLUE)
        assertTrue(RoundCornerDecorator(10f).decorate(color) is RoundCornerDrawable)
        assertSame(color, RoundCornerDecorator(floatArrayOf(1f, 2f, 3f, 4f)).decorate(color))
    }
}
