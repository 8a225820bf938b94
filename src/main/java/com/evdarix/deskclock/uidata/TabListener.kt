/*
 * UiDataModel.setSelectedTab calls this once for each real change of tab.
 */
package com.evdarix.deskclock.uidata

/** Told when the selected tab of the main screen changes. */
interface TabListener {
    fun onSelectedTabChanged(selectedTab: UiDataModel.Tab)
}
