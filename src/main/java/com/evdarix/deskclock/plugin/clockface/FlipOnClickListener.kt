/*
 * Plays a two-stage flip between themes. A click rotates the first view from 0 to -90 degrees
 * around X. When that ends, ThemeRegistry moves to the next loaded package, the first view is
 * hidden, and the second view (or the first if there is none) is shown and rotated in from 90 to
 * 0. The callback gets onFlipStart before the outward turn and onFlipEnd after the inward one.
 * Both views share this one listener, so either of them starts the same flip.
 */
package com.evdarix.deskclock.plugin.clockface

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.evdarix.deskclock.plugin.ThemeRegistry

/**
 * A listener calling out to theme switch
 *
 * @param view first view uses for animation
 * @param secondView an additional view to set the listener, used to make two different views
 *                   switch to the same theme upon click.
 */
class FlipOnClickListener(val view: View, val secondView: View?) : View.OnClickListener {
    companion object {
        /**
         * Turns the shown view from edge-on (90) back to flat (0), completing the turn begun in
         * onClick.
         */
        fun flipIn(flip: FlipOnClickListener, view: View, camelViewAnimatorListener: Animator.AnimatorListener) {
            flip.animateRotationX(view, 90f, 0f, camelViewAnimatorListener)
        }
    }

    /** flip start and end callback */
    var callback: FlipCallback? = null
    // time of the last click
    private var lastClickTime: Long = 0

    init {
        view.setOnClickListener(this)
        // Skips the second registration when the same view is passed twice.
        if (view != secondView)
            secondView?.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        val time = System.currentTimeMillis()
        // avoid spam clicking
        if (time - lastClickTime >= 1000) {
            callback?.onFlipStart()
            animateRotationX(view, 0f, -90f, ThemeCycleListener())
        }
        // This runs for ignored clicks too, so rapid clicking keeps blocking. With clicks at 0,
        // 800 and 1600 ms, only the first starts a flip.
        lastClickTime = time
    }

    /**
     * Switch to the next theme
     */
    private inner class ThemeCycleListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {}
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) {
            ThemeRegistry.apply {
                // get next theme
                val list = getLoadedPackageNames()
                val index = list.indexOf(getCurrentPackageName())
                // Wraps to the start after the last package. With three packages and index 2, 3 >=
                // 3 picks list[0]. A current name missing from the list gives index -1, which also
                // picks list[0].
                val pkgName = if (index + 1 >= list.size) list[0] else list[index + 1]
                setCurrentPackage(pkgName)
                // swap visibility and flip in
                val v = if (secondView != null) secondView else view
                // If there is no second view, v is the same view, so setting VISIBLE right after
                // GONE leaves it shown.
                view.visibility = View.GONE
                v.visibility = View.VISIBLE
                flipIn(this@FlipOnClickListener, v, FlipEndListener())
            }
        }

        private inner class FlipEndListener : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                callback?.onFlipEnd()
                animation?.cancel()
            }
        }
    }

    private fun animateRotationX(
        view: View, startAngle: Float, endAngle: Float,
        camelViewAnimatorListener: Animator.AnimatorListener
    ) {
        val originRotationX = view.rotationX
        // generate animation
        val cameraAnimator = ObjectAnimator.ofFloat(view, "rotationX", startAngle, endAngle)
        cameraAnimator.duration = 450
        // With restoreRotation false, the view keeps its end angle after the animation instead of
        // getting its starting rotation back.
        cameraAnimator.addListener(ForwardingAnimatorListener(
            camelViewAnimatorListener, view,
            originRotationX, false
        ))
        // pivot at the view's center, falling back to the first view's size
        val width = if (view.width == 0) this.view.width else view.width
        val height = if (view.height == 0) this.view.height else view.height
        view.pivotX = width / 2.0f
        view.pivotY = height / 2.0f
        val dip = 16000f // camera distance before density scaling
        val scale = view.resources.displayMetrics.density
        // Scaling by density keeps the 3D perspective similar across screen densities.
        view.cameraDistance = dip * scale
        // start animation
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.playTogether(cameraAnimator)
        animatorSet.setTarget(view)
        animatorSet.start()
    }

    /**
     * Simple callbacks
     */
    interface FlipCallback {
        fun onFlipStart()
        fun onFlipEnd()
    }

    /**
     * Passes every callback on to the wrapped listener. After an end or cancel, it also resets
     * rotationX when restoreRotation is true.
     */
    class ForwardingAnimatorListener(
        private val listener: Animator.AnimatorListener, private val view: View,
        private val rotation: Float, private val restoreRotation: Boolean
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {
            listener.onAnimationStart(animation)
        }
        override fun onAnimationEnd(animation: Animator?) {
            listener.onAnimationEnd(animation)
            if (restoreRotation) {
                view.rotationX = rotation
            }
        }
        override fun onAnimationCancel(animation: Animator?) {
            listener.onAnimationCancel(animation)
            if (restoreRotation) {
                view.rotationX = rotation
            }
        }
        override fun onAnimationRepeat(animation: Animator?) {
            listener.onAnimationRepeat(animation)
        }
    }
}
