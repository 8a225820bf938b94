/*
 * Keeps a reference to the one snackbar it shows, so that a new message or hideSnackbar can
 * dismiss it.
 */
package com.evdarix.deskclock.alarms

import android.app.Activity
import android.app.Fragment
import android.support.design.widget.Snackbar
import android.view.ViewGroup

/**
 * Shows the alarm list's snackbar (e.g. after a delete) over the given view, and hides it again.
 */
class EmptyViewController(
        activity: Activity?,
        host: Fragment?,
        private val snackbarAnchor: ViewGroup?
) {
    private var snackbar: Snackbar? = null

    /** Replaces a snackbar still showing. Nothing shows without an anchor. */
    fun showSnackbar(resId: Int) {
        hideSnackbar()
        val anchor = snackbarAnchor ?: return
        // LENGTH_LONG lets the bar time out on its own; the reference is kept until the bar is
        // replaced or hidden.
        snackbar = Snackbar.make(anchor, resId, Snackbar.LENGTH_LONG).apply { show() }
    }

    fun hideSnackbar() {
        snackbar?.dismiss()
        snackbar = null
    }
}
