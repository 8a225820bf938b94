/*
 * Reads an integer resource through the shared Resources in ResourcesHelper.
 */
package com.android.absbase.utils

private class IntegerResource internal constructor(private val id: Int) : () -> Int {
    override fun invoke(): Int {
        return ResourcesHelper.resources.getInteger(id)
    }
}
