/*
 * Shares one Resources taken from the application context when the object first loads. It also
 * wraps string, accent-color and drawable lookups in SafeInvoker.invokeOrDefault, each with a
 * default value.
 */
package com.android.absbase.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import com.android.absbase.AppContext
import com.evdarix.deskclock.R

object ResourcesHelper {

    /**
     * Captured once at object init, so AppContext must be ready before ResourcesHelper is first
     * touched.
     */
    val resources: Resources = AppContext.getContext().resources

    fun getString(id: Int): String {
        return SafeInvoker.invokeOrDefault({ resources.getString(id) }, "")!!
    }

    /**
     * Recomputed on every read; the API 23 overload is given a null theme.
     */
    val accentColor: Int
        get() = SafeInvoker.invokeOrDefault({
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                AppContext.getContext().resources.getColor(R.color.colorAccent,
                        null)
            else AppContext.getContext().resources.getColor(R.color.colorAccent)
        }, 0)!!

    fun getDrawable(id: Int): Drawable? {
        return SafeInvoker.invokeOrDefault({
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                AppContext.getContext().resources.getDrawable(id, null)
            else AppContext.getContext().resources.getDrawable(id)
        }, null)
    }

}
