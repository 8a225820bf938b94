/*
 * Base for clock-face renderers. Subclasses implement draw, and ThemePlugin ORs their Boolean
 * results into its animation flag. loadDrawable fetches a named drawable from the current theme
 * resolver.
 */
package com.evdarix.deskclock.plugin.clockface

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import com.evdarix.deskclock.plugin.ThemeRegistry
import java.util.Calendar

abstract class PluginRenderer(
        private val resources: Resources,
        private val packageName: String) {

    open var enabled: Boolean = true

    abstract fun draw(canvas: Canvas, paint: Paint?, width: Int, height: Int, calendar: Calendar): Boolean

    companion object {
        @JvmStatic
        protected fun loadDrawable(resname: String): Drawable? {
            val drawable = ThemeRegistry.getCurrentResolver()?.getDrawable(resname)
            if (drawable != null) {
                // Bounds are centred on the origin, e.g. a 100×60 drawable gets (-50,-30,50,30),
                // so callers must translate to the target centre before drawing. The result is
                // null when there is no resolver or no drawable.
                val widthHalf = drawable.intrinsicWidth / 2
                val heightHalf = drawable.intrinsicHeight / 2
                drawable.setBounds(-widthHalf, -heightHalf, widthHalf, heightHalf)
            }
            return drawable
        }
    }
}
