/*
 * Reads a dimension as an unrounded float pixel value, such as 10.6.
 */
package com.android.absbase.utils

private class DimensionResource internal constructor(private val id: Int) : () -> Float {
    override fun invoke(): Float {
        return ResourcesHelper.resources.getDimension(id)
    }
}
