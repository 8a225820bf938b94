package com.evdarix.deskclock.ui

import android.animation.ValueAnimator

/** Drives a MainBackgroundView's reveal; at the end the revealed drawable is the background. */
class MainBackgroundUpdateListener(private val view: MainBackgroundView) :
        ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.revealFraction = animation.animatedValue as Float
        if (animation.animatedFraction >= 1f) {
            view.revealAnimator = null
            view.setAlarmBackground(view.backgroundDrawable)
        }
        view.invalidate()
    }
}
