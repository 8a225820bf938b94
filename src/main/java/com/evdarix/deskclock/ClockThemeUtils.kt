package com.evdarix.deskclock

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/** Helpers of the main screen and its clock views. */
object ClockThemeUtils {

    /** The UI models may only be touched on the main thread. */
    @JvmStatic
    fun checkState() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalStateException("Must be called on the main thread")
        }
    }

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    /** True when the list shows its first item at its top, or has nothing to scroll. */
    @JvmStatic
    fun isScrolledToTop(view: RecyclerView?): Boolean {
        val layoutManager = view?.layoutManager as? LinearLayoutManager ?: return true
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first > 0) {
            return false
        }
        val child = view.getChildAt(0) ?: return true
        return child.top >= view.paddingTop
    }
}
