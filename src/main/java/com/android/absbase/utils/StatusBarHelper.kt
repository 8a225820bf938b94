/*
 * Makes an activity's status bar transparent so content draws beneath it, and measures the bar's
 * height in two ways: by public resource lookup, and by reflection on the framework's internal
 * dimen class, cached from object load. From API 19 it adds window flags, and from API 21 it sets
 * a transparent bar color. On API 19 and 20 it removes an extra top margin.
 */
package com.android.absbase.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.android.absbase.AppContext

object StatusBarHelper {

    /**
     * Declared before initialHeight, so it already holds 0 when readStatusBarHeight runs during
     * object init.
     */
    private var statusBarHeightPx: Int = 0
    private val transparentColor = Color.parseColor("#00000000")
    private  const val FLAG_VALUE = 112
    private var initialHeight: Int = readStatusBarHeight(AppContext.getContext())

    fun setTransparentStatusBar(activity: Activity) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = getStatusBarHeight(activity)
            val rootView = window.decorView as ViewGroup
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            rootView.systemUiVisibility = 1024
            val contentLayout = activity.findViewById<View>(android.R.id.content) as ViewGroup
            // The first content child stops fitting system windows and asks for insets again, so
            // it is laid out under the bar.
            val childAt0 = contentLayout.getChildAt(0)
            if (childAt0 != null) {
                ViewCompat.setFitsSystemWindows(childAt0, false)
                ViewCompat.requestApplyInsets(childAt0)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.statusBarColor = transparentColor
            } else if (rootView.tag != null && rootView.tag is Boolean) {
                // A Boolean true tag on the decor view gates this cleanup; resetting it to false
                // keeps the margin from being removed twice.
                val hasLayout = rootView.tag as Boolean
                if (hasLayout) {
                    rootView.removeView(rootView.getChildAt(0))
                    val firstChild = (contentLayout).getChildAt(0)
                    if (firstChild != null) {
                        // The cast requires FrameLayout params; with a 72 px bar, a top margin of
                        // 100 becomes 28, while 50 is left unchanged.
                        val params = firstChild.layoutParams as FrameLayout.LayoutParams
                        if (params != null && params.topMargin >= statusBarHeight) {
                            params.topMargin -= statusBarHeight
                            firstChild.layoutParams = params
                        }
                    }
                    rootView.tag = false
                }
            }
        }
    }


    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the name is absent, giving 0; offset truncates, so 65.6 px
        // yields 65 where a rounded pixel size gives 66.
        return if (resourceId > 0) resources.getDimensionPixelOffset(resourceId) else 0
    }

    /**
     * Looks the height up only while the cached value is 0 or less; on failure it prints the trace
     * and returns 0, so a later call tries again.
     */
    private fun readStatusBarHeight(context: Context): Int {
        if (statusBarHeightPx <= 0) {
            try {
                val dimenClass = Class.forName("com.android.internal.R\$dimen")
                val dimens = dimenClass.newInstance()
                val field = dimenClass.getField("status_bar_height")
                val resourceId = field.get(dimens).toString().toInt()
                statusBarHeightPx = context.resources.getDimensionPixelSize(resourceId)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return statusBarHeightPx
    }


}
