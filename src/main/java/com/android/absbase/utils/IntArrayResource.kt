/*
 * Reads an integer array resource through the shared Resources in ResourcesHelper.
 */
package com.android.absbase.utils

private class IntArrayResource internal constructor(private val id: Int) : () -> IntArray {
    override fun invoke(): IntArray {
        return ResourcesHelper.resources.getIntArray(id)
    }
}
