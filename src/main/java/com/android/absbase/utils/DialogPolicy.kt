/*
 * Asks PowerManager.isInteractive anew on each call, so callers should check just before showing a
 * dialog.
 */
package com.android.absbase.utils

import android.content.Context
import android.os.PowerManager
import com.android.absbase.AppContext

object DialogPolicy {
    /**
     * A dialog is shown only while the screen is on.
     */
    @JvmStatic
    fun canShow(): Boolean {
        val powerManager = AppContext.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isInteractive
    }
}
