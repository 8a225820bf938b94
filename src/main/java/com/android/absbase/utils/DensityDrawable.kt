/*
 * Loads a drawable at a chosen density on each call, picking the framework call by API level:
 * themed from API 21, unthemed from API 15, and the supplied fallback on anything older.
 */
package com.android.absbase.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import com.android.absbase.AppContext

private class DensityDrawable internal constructor(private val id: Int,
                                                   private val theme: Resources.Theme?,
                                                   private val density: Int,
                                                   private val fallback: Drawable?) : () -> Drawable? {
    override fun invoke(): Drawable? {
        // The checks run newest API first, so each device takes the richest overload it supports,
        // and below API 15 the result is null if no fallback was given.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppContext.getContext().resources.getDrawableForDensity(id, density, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppContext.getContext().resources.getDrawableForDensity(id, density)
        } else fallback
    }
}
