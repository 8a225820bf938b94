/*
 * Defines the menu entries and sends a tapped entry to the screen or action it opens.
 * onMenuItemClick returns false for the close entry and for unknown ids, and true for every other
 * id it handles, so the caller can tell whether the tap was consumed.
 */
package com.evdarix.deskclock.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.M.M.feedback.FeedbackHelper
import com.android.absbase.AppContext
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ScreensaverActivity
import com.evdarix.deskclock.bedside.BedsideActivity
import com.evdarix.deskclock.plugin.clockface.ThemeStoreDialog

object MenuItems {

    /**
     * Each entry pairs a view id, an icon and a label string; close carries -1 in the label slot.
     */
    val menuItems = arrayListOf<MenuItem>(
            MenuItem(R.id.menu_item_close,R.drawable.t_main_icon_close,-1),
            MenuItem(R.id.menu_item_bedside,R.drawable.t_main_icon_bedside,R.string.menu_item_bedside_colock),
            MenuItem(R.id.menu_item_timer,R.drawable.t_main_icon_timer,R.string.menu_item_timer),
            MenuItem(R.id.menu_item_stopwatch,R.drawable.t_main_icon_stopwatch,R.string.menu_item_stopwatch),
            MenuItem(R.id.menu_item_night_mode,R.drawable.t_main_icon_screensaver,R.string.menu_item_night_mode),
            MenuItem(R.id.menu_item_settings,R.drawable.t_main_icon_setting,R.string.menu_item_settings),
            MenuItem(R.id.menu_item_feedback,R.drawable.t_main_icon_feedback,R.string.menu_item_feedback)
    )

    fun onMenuItemClick(view: View,item:MenuItem):Boolean {
        val context: Context = view.context
        when(item.id) {
            R.id.menu_item_close -> return false
            R.id.menu_item_bedside -> {
                BedsideActivity.start(context)
            }
            // Timer and stopwatch do nothing here but still reach the final return true.
            R.id.menu_item_timer -> true
            R.id.menu_item_stopwatch -> true
            // FLAG_ACTIVITY_NEW_TASK lets this launch from a non-Activity context. The extra
            // carries a string resource id, not the text itself.
            R.id.menu_item_night_mode -> {
                // Launch Screen Saver
                val screenSaverIntent = Intent(context,
                    ScreensaverActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                screenSaverIntent.putExtra("com.evdarix.deskclock.extra.EVENT_LABEL", R.string.label_deskclock)
                context.startActivity(screenSaverIntent)
            }
            R.id.menu_item_settings -> {
                val activityIntent = Intent(context,
                    SettingsActivity::class.java)
                // Only an Activity can receive a result, so request code 1 is used there; other
                // contexts start settings without one.
                if(context is Activity) {
                    context.startActivityForResult(activityIntent, 1)
                } else {
                    context.startActivity(activityIntent)
                }
            }
            R.id.menu_item_about -> {
                AboutActivity.start(context)
            }
            R.id.menu_item_feedback -> {
                // FeedbackHelper's app name and address are set globally before sending, using the
                // application context rather than the view's.
                FeedbackHelper.appName = AppContext.getContext().getString(R.string.app_name)
                FeedbackHelper.feedbackEmail = "feedback@mail.example"
                FeedbackHelper.sendFeedback(AppContext.getContext())
            }
            R.id.menu_item_theme_store -> {
                ThemeStoreDialog.show(view.context)
            }
            else -> return false
        }
        return true
    }

}
