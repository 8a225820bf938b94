package com.evdarix.deskclock.alarms

import android.app.Dialog
import android.view.View

/**
 * Dismisses the given dialog when clicked.
 */
internal class DismissDialogClickListener(private val dialog: Dialog?) : View.OnClickListener {

    /**
     * A null dialog makes the click a no-op.
     */
    override fun onClick(v: View) {
        dialog?.dismiss()
    }
}
