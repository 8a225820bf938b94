/*
 * A ShowCondition instance decides each time. When it passes, it increases the stored daily count
 * and opens the confirm dialog wired to RateManager's listeners.
 */
package com.evdarix.deskclock

import android.app.Activity
import com.M.M.feedback.RateManager
import com.evdarix.deskclock.data.DeskclockSettings

/**
 * Asks the user to rate the app with the rate dialogs of [RateManager].
 */
object RatePrompt {

    /**
     * The prompt never shows once the current version is rated or the rate config turns it off.
     * Otherwise it shows when [forced], or at most once a day.
     */
    class ShowCondition {
        var forced = false

        fun shouldShow(activity: Activity): Boolean {
            if (!RateManager.getRateConfig().isEnabled || RateManager.isCurrentVersionRated(activity.packageName)) {
                return false
            }
            if (!forced && DeskclockSettings.dailyCount > 0) {
                return false
            }
            // Counted before showing: with dailyCount 0 the prompt shows and the count becomes 1,
            // so the next unforced call returns false. A forced call at 1 shows again and makes
            // the count 2.
            DeskclockSettings.dailyCount = DeskclockSettings.dailyCount + 1
            show(activity)
            return true
        }
    }

    private fun show(activity: Activity) {
        // An empty object, so every callback keeps RateCallback's default behaviour.
        val callback = object : RateManager.RateCallback {}
        val dialog = RateManager.RateConfirmDialog(activity)
        dialog.confirmListener = RateManager.RateClickListener(activity, activity.packageName, callback)
        dialog.cancelListener = RateManager.RateLaterClickListener(activity, callback)
        dialog.setOnShowListener(RateManager.RateShowListener)
        dialog.setOnDismissListener(RateManager.RateDismissListener(callback))
        dialog.show()
    }
}
