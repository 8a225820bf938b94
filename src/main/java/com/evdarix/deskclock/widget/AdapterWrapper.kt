/*
 * Base for RecyclerView adapters that wrap another adapter. Construction requires the inner
 * adapter to implement AdapterWrapperListener and hands it this wrapper. Theme events are
 * forwarded to the inner adapter when it is a ThemeListener. Subclasses supply the refresh and
 * change hooks.
 */
package com.evdarix.deskclock.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeListener

abstract class AdapterWrapper<T : RecyclerView.ViewHolder?>(val mInnerAdapter: RecyclerView.Adapter<T>)
    : RecyclerView.Adapter<T>(), ThemeListener {
    override fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        if (mInnerAdapter is ThemeListener) {
            mInnerAdapter.onApplyThemeEvent(event)
        }
    }

    /**
     * This runs inside the base constructor, so attachWrapper receives a wrapper whose subclass
     * properties are not yet initialised. An inner adapter without the interface makes
     * construction fail.
     */
    init {
        if (mInnerAdapter is AdapterWrapperListener) {
            mInnerAdapter.attachWrapper(this)
        } else {
            throw IllegalStateException("Must implement inheritance AdapterWrapperListener.")
        }
    }

    abstract fun refreshItems()

    abstract fun onItemChanged(position: Int)

    abstract fun onItemPayloadChanged(position: Int, payload: Any)

    interface AdapterWrapperListener {
        fun attachWrapper(wrapper: AdapterWrapper<out RecyclerView.ViewHolder?>)
    }

    class WrapperViewHolder(private val mContext: Context, private val convertView: View)
        : RecyclerView.ViewHolder(convertView) {
        private val views = SparseArray<View>()

        companion object Factory {
            fun create(context: Context, itemView: View): WrapperViewHolder {
                return WrapperViewHolder(context, itemView)
            }
        }
    }
}
