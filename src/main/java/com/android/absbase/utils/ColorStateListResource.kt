/*
 * Loads a color state list by id from the application context on each call; from API 23 it passes
 * the theme so theme attributes resolve, while older releases ignore it.
 */
package com.android.absbase.utils

import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Build
import com.android.absbase.AppContext

private class ColorStateListResource internal constructor(private val id: Int,
                                                          private val theme: Resources.Theme?) : () -> ColorStateList {
    override fun invoke(): ColorStateList {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppContext.getContext().resources.getColorStateList(id, theme)
        } else AppContext.getContext().resources.getColorStateList(id)
    }
}
