/*
 * Payloads seen in pre-layout are stored per holder and taken back in animateChange, where a
 * holder that is an AnimationProvider may supply its own animator. Those animators start at once
 * and stay in a map until they end. This lets isRunning, endAnimation and endAnimations cover them
 * alongside the default animations.
 */
package com.evdarix.deskclock

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import com.evdarix.deskclock.uidata.UiDataModel

/**
 * The alarm list's item animator. A row whose holder is an AnimationProvider animates its own
 * change; other rows fade and move as by default.
 */
class AlarmItemAnimator : DefaultItemAnimator() {
    /**
     * Keyed by the new holder; an entry lives from start until its animator ends.
     */
    private val providedAnimators = HashMap<RecyclerView.ViewHolder, Animator>()
    private val payloads = HashMap<RecyclerView.ViewHolder, MutableList<Any>>()

    /**
     * Durations come from UiDataModel only when these are called; until then the defaults apply.
     */
    fun initChangeDuration() {
        changeDuration = UiDataModel.getUiDataModel().getAnimationDuration().toLong()
    }

    fun initMoveDuration() {
        moveDuration = UiDataModel.getUiDataModel().getAnimationDuration().toLong()
    }

    override fun recordPreLayoutInformation(state: RecyclerView.State, viewHolder: RecyclerView.ViewHolder,
            changeFlags: Int, payloads: MutableList<Any>): ItemHolderInfo {
        // An empty list removes any earlier entry, so a stale payload is not replayed on a later
        // change.
        if (payloads.isEmpty()) {
            this.payloads.remove(viewHolder)
        } else {
            // Stored as a copy, independent of the list RecyclerView passed in.
            this.payloads[viewHolder] = ArrayList(payloads)
        }
        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads)
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder,
            preInfo: ItemHolderInfo, postInfo: ItemHolderInfo): Boolean {
        val changes = payloads.remove(oldHolder) ?: ArrayList()
        // The same holder means an in-place rebind, animated from its pre-layout bounds; two
        // holders mean the row changed to a new view.
        val animator = if (oldHolder === newHolder) {
            (newHolder as? AnimationProvider)?.animateAppearance(changes, preInfo.left, preInfo.top,
                    preInfo.right, preInfo.bottom, changeDuration)
        } else {
            (oldHolder as? AnimationProvider)?.animateChange(oldHolder, newHolder, changeDuration)
        } ?: return super.animateChange(oldHolder, newHolder, preInfo, postInfo)

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                providedAnimators.remove(newHolder)
                dispatchChangeFinished(oldHolder, true)
                if (oldHolder !== newHolder) {
                    // The new holder is finished separately only when it differs, so one holder is
                    // never finished twice.
                    dispatchChangeFinished(newHolder, false)
                }
                // Reports the end of all animations only once neither these nor the default ones
                // remain.
                if (!isRunning) {
                    dispatchAnimationsFinished()
                }
            }
        })
        providedAnimators[newHolder] = animator
        dispatchChangeStarting(oldHolder, true)
        animator.start()
        // Returns false because the animator has already started, so no runPendingAnimations pass
        // is requested for it.
        return false
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        // Ending the animator runs its end listener, which removes the entry and dispatches the
        // finish.
        providedAnimators[item]?.end()
        super.endAnimation(item)
    }

    override fun endAnimations() {
        // Copy first, because each end removes its own entry from the map.
        for (animator in ArrayList(providedAnimators.values)) {
            animator.end()
        }
        super.endAnimations()
    }

    override fun isRunning(): Boolean = providedAnimators.isNotEmpty() || super.isRunning()

    /** A holder that animates its own row when it changes; a null animator leaves it to the default. */
    interface AnimationProvider {
        /** From the old holder's view to the new one's, when the row changes layout. */
        fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder,
                duration: Long): Animator?

        /** The same holder rebound with the given changes, from its earlier bounds. */
        fun animateAppearance(payloads: MutableList<Any>, fromLeft: Int, fromTop: Int, fromRight: Int,
                fromBottom: Int, duration: Long): Animator?
    }
}
