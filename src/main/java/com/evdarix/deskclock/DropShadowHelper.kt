/*
 * Registers in init and applies the current state at once, so the shadow is right before any
 * scroll event. INVISIBLE keeps the shadow's layout space, and a null view makes every update a
 * no-op.
 */
package com.evdarix.deskclock

import android.view.View
import com.evdarix.deskclock.uidata.UiDataModel

/**
 * Shows the drop shadow under the tab bar while the selected tab's content is not scrolled to its
 * top, until stop().
 */
class DropShadowHelper(private val dropShadow: View?, private val model: UiDataModel) :
        UiDataModel.TabScrollListener {

    init {
        model.addTabScrollListener(this)
        onSelectedTabScrollChanged(model.getSelectedTab(), model.isSelectedTabScrolledToTop())
    }

    override fun onSelectedTabScrollChanged(selectedTab: UiDataModel.Tab, scrolledToTop: Boolean) {
        dropShadow?.visibility = if (scrolledToTop) View.INVISIBLE else View.VISIBLE
    }

    fun stop() {
        model.removeTabScrollListener(this)
    }
}
