/*
 * Reads a dimension in whole pixels, rounded, so 10.6 px gives 11.
 */
package com.android.absbase.utils

private class DimensionSizeResource internal constructor(private val id: Int) : () -> Int {
    override fun invoke(): Int {
        return ResourcesHelper.resources.getDimensionPixelSize(id)
    }
}
