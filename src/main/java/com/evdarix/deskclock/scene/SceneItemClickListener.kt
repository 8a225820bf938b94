/*
 * Passes the position fixed at bind time to the adapter's current listener, if one is set.
 */
package com.evdarix.deskclock.scene

import android.view.View

internal class SceneItemClickListener(private var adapter: SceneAdapter,private var position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter?.listener?.let {
            it.onItemClick(position)
        }
    }
}
