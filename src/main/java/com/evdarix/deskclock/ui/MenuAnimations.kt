package com.evdarix.deskclock.ui

import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

/** Interpolators of the main screen's menu and background animations. */
object MenuAnimations {
    /** Type 7 eases out (decelerates, by factor when above 0); other types are linear. */
    @JvmStatic
    fun interpolatorOf(type: Int, factor: Int): Interpolator = when (type) {
        7 -> if (factor > 0) DecelerateInterpolator(factor.toFloat()) else DecelerateInterpolator()
        else -> LinearInterpolator()
    }

    @JvmStatic
    fun createInterpolator(type: Int, factor: Int): Interpolator = interpolatorOf(type, factor)

    @JvmStatic
    fun defaultInterpolator(): Interpolator = interpolatorOf(7, 0)
}
