/*
 * Checks how RatingBar, RoundImageView and RoundCornerDecorator draw. The first test uses legacy
 * graphics, where the shadow canvas keeps a text description of draw calls that names the drawable
 * resources, to read which star art each slot got. The native-graphics tests draw into real
 * bitmaps and compare pixels. The last test checks which radius arguments give a rounded drawable.
 */
package com.android.absbase.ui.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.android.absbase.ui.widget.corner.RoundCornerDecorator
import com.android.absbase.ui.widget.drawable.RoundCornerDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class RatingBarTest {

    @Test
    fun starsAreFullHalfOrEmptyByRating() {
        val bar = RatingBar(AppContext.getContext())
        // A rating of 3.5 out of five stars should give three full stars, one half star and one
        // blank star, left to right.
        bar.rating = 3.5f
        bar.measure(View.MeasureSpec.makeMeasureSpec(136, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 136, 24)
        val canvas = Canvas(Bitmap.createBitmap(136, 24, Bitmap.Config.ARGB_8888))
        bar.draw(canvas)
        // The description names each drawn resource; the regex picks out the star art names in
        // drawing order.
        val drawn = Regex("sc_(ad_star|star_half|star_blank)").findAll(shadowOf(canvas).description).map { it.value }.toList()
        assertEquals(listOf("sc_ad_star", "sc_ad_star", "sc_ad_star", "sc_star_half", "sc_star_blank"), drawn)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun starsLargerThanTheirArtAreDrawnWhole() {
        // 24px star art in 48px stars: the first star spans x 22..70
        val bar = RatingBar(AppContext.getContext())
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 300, 48)
        val drawn = Bitmap.createBitmap(300, 48, Bitmap.Config.ARGB_8888)
        bar.draw(Canvas(drawn))
        // (26, 4) and (66, 44) are 40 px apart on each axis inside the first star's 48 px box; 24
        // px art drawn at its own size could not cover both, so equal opaque pixels show that the
        // art fills the whole star.
        assertEquals(drawn.getPixel(26, 4), drawn.getPixel(66, 44))
        assertEquals(255, Color.alpha(drawn.getPixel(66, 44)))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun roundImageViewUsesTheLayoutsRadius() {
        // The radius is given as a 20 px attribute, the way a layout would supply it.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.lockRoundRadius, "20px").build()
        val view = RoundImageView(AppContext.getContext(), attrs)
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 100, 100)
        val drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(drawn))
        // (3, 3) lies outside a 20px corner and inside the 7px default one
        assertEquals(0, Color.alpha(drawn.getPixel(3, 3)))
        // The centre stays pure red, so the image itself is drawn and only the corners are cut.
        assertEquals(Color.RED, drawn.getPixel(50, 50))
    }

    @Test
    fun roundCornerDecoratorWrapsOnlyWithEightRadii() {
        val color = ColorDrawable(Color.BLUE)
        // A single radius gives a RoundCornerDrawable, while an array of four radii gets back the
        // very same drawable object, unwrapped.
        assertTrue(RoundCornerDecorator(10f).decorate(color) is RoundCornerDrawable)
        assertSame(color, RoundCornerDecorator(floatArrayOf(1f, 2f, 3f, 4f)).decorate(color))
    }
}
