/*
 * Default fab behaviour for a tab: configureFab first hides the fab, then calls onFabReady, the
 * hook where an implementing tab may show it and set it up again.
 */
package com.evdarix.deskclock.alarms

import android.view.View
import android.widget.Button
import android.widget.ImageView

/**
 * A tab that sets up the main screen's fab and side buttons. By default a tab has neither: the
 * fab and buttons are hidden.
 */
interface FabHost {
    fun configureFab(fab: ImageView) {
        hideFab(fab)
        onFabReady(fab)
    }

    fun hideFab(fab: ImageView) {
        // INVISIBLE keeps the fab's space in the layout, unlike GONE.
        fab.visibility = View.INVISIBLE
    }

    fun onFabReady(fab: ImageView) {
    }

    fun hideButtons(left: Button, right: Button) {
        left.visibility = View.INVISIBLE
        right.visibility = View.INVISIBLE
    }

    /** Called with the current time when the minute changes. */
    fun onTimeTick(currentTimeMillis: Long) {
    }
}
