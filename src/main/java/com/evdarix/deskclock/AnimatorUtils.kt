/*
 * Builds one animator that changes scaleX and scaleY together through the same values, which keeps
 * the view's proportions; the caller sets the duration and starts it.
 */
package com.evdarix.deskclock

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

object AnimatorUtils {
    /** Scales the view through the given values, e.g. 1 to 0 hides it and 0 to 1 shows it. */
    @JvmStatic
    fun createViewAnimator(view: View, values: FloatArray): Animator {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, *values),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, *values))
    }
}
