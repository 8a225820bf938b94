/*
 * Keeps one registered toast and cancels the previous one when another is registered. It also
 * shows one-off short toasts from text or a string resource id through the application context.
 */
package com.evdarix.deskclock.widget.toast

import android.widget.Toast
import com.android.absbase.AppContext

object ToastHelper {

    private var toast: Toast? = null

    @JvmStatic
    fun showToast(toast: Toast) {
        this.toast?.cancel()
        this.toast = toast
    }

    @JvmStatic
    fun cancelToast(){
        toast?.cancel()
        toast = null
    }

    @JvmStatic
    fun showText(text: String) {
        // These toasts are not kept in the field, so cancelToast leaves them alone.
        val toast = Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT)
        toast.show()
    }

    @JvmStatic
    fun showTextResId(resId: Int) {
        val toast = Toast.makeText(AppContext.getContext(), resId, Toast.LENGTH_SHORT)
        toast.show()
    }
}
