/*
 * Reads the mobile data state straight from MobileDataController on each call, and switches it
 * through one lazily created controller.
 */
package com.evdarix.deskclock.function

/** Mobile data, read and switched through [MobileDataController]. */
object MobileState {

    private val controller by lazy { MobileDataController() }

    fun get(): SwitchableState = MobileDataController.getDataState()

    fun set(enabled: Boolean): Boolean = controller.switchMobileData(enabled)
}
