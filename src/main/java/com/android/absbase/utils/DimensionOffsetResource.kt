/*
 * Reads a dimension in whole pixels, truncated toward zero, so 10.6 px gives 10.
 */
package com.android.absbase.utils

private class DimensionOffsetResource internal constructor(private val id: Int) : () -> Int {
    override fun invoke(): Int {
        return ResourcesHelper.resources.getDimensionPixelOffset(id)
    }
}
