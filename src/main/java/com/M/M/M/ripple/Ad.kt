/*
 * AdRequest collects these adapters and PriorityLoader drives them; setUnitId begins each load.
 */
package com.M.M.M.ripple

/**
 * One network adapter inside a waterfall: its type id (network and format), its priority, and
 * setUnitId, which starts a load for a network unit id.
 */
interface Ad {
    fun getPriority(): Int
    fun setUnitId(unitId: String)
    fun getAdType(): Int
}
