/*
 * Maps a pager position to its tab through the shared model's tabs list. Index 0 is SCENE and 1 is
 * CALENDAR; any other index throws.
 */
package com.evdarix.deskclock.uidata

/** The position of each tab on the main screen. */
object TabOrder {
    @JvmStatic
    fun tabAt(index: Int): UiDataModel.Tab = UiDataModel.getUiDataModel().tabs[index]
}
