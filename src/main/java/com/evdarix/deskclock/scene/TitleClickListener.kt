/*
 * Sends a row's title tap, with its bound position, to the adapter's item listener, if set.
 */
package com.evdarix.deskclock.scene

import android.view.View

internal class TitleClickListener(private val adapter: ItemAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.itemClickListener?.onItemClick(position)
    }
}
