/*
 * A single entry point through which a page passes packed flag bits to its host.
 */
package com.evdarix.deskclock

/**
 * The host of the tab fragments: a fragment asks it to update, reveal or animate the fab and the
 * side buttons. The flags are the bit groups DeskClock.applyAnimationFlags reads.
 */
interface ViewAnimationCallback {
    fun applyAnimationFlags(flags: Int)
}
