/*
 * Base class for the main screen's pages. Its hooks do nothing by default, except that a page that
 * is also a FabHost hides its fab and side buttons through that interface's defaults. Subclasses
 * override only the hooks they need.
 */
package com.evdarix.deskclock

import android.app.Fragment
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView
import com.evdarix.deskclock.alarms.FabHost
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.uidata.UiDataModel

/**
 * A page of the main screen. DeskClock hands the selected page its fab, side buttons and keys.
 */
abstract class TabFragment(val tab: UiDataModel.Tab) : Fragment() {

    /** Set by DeskClock; asks it to update or animate the fab and buttons. */
    var animationCallback: ViewAnimationCallback? = null

    /**
     * True when UiDataModel's selected tab equals the tab this page was built for, so the value
     * follows the selection as it changes.
     */
    val isSelected: Boolean
        get() = UiDataModel.getUiDataModel().getSelectedTab() == tab

    open fun onFabClick(fab: ImageView) {
    }

    open fun onLeftButtonClick(left: Button) {
    }

    open fun onRightButtonClick() {
    }

    /** Sets the fab up for this page; a FabHost page does it itself. */
    open fun onUpdateFab(fab: ImageView) {
        if (this is FabHost) {
            configureFab(fab)
        }
    }

    open fun onUpdateFabButtons(left: Button, right: Button) {
        if (this is FabHost) {
            hideButtons(left, right)
        }
    }

    /**
     * Animating falls back to a plain update, so a page that overrides only onUpdateFab gets the
     * same result either way.
     */
    open fun onAnimateFab(fab: ImageView) {
        onUpdateFab(fab)
    }

    /**
     * Returning false leaves the key for the caller to handle.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun onApplyThemeEvent(event: ApplyThemeEvent?) {
    }

    /** Tells the main screen whether this page's content is scrolled to its top. */
    fun setTabScrolledToTop(scrolledToTop: Boolean) {
        UiDataModel.getUiDataModel().setTabScrolledToTop(tab, scrolledToTop)
    }
}
