/*
 * Keeps track of the last snackbar shown, so at most one shown through here is on screen. show
 * dismisses the previous one first, and cancel dismisses it and forgets it.
 */
package com.evdarix.deskclock.widget.toast

import android.support.design.widget.Snackbar

/** Keeps the one snackbar on screen: showing a new one dismisses the last. */
object ToastUtils {
    private var snackbar: Snackbar? = null

    @JvmStatic
    fun show(snackbar: Snackbar) {
        this.snackbar?.dismiss()
        this.snackbar = snackbar
        snackbar.show()
    }

    @JvmStatic
    fun cancel() {
        snackbar?.dismiss()
        snackbar = null
    }
}
