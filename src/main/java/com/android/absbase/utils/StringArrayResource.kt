/*
 * Reads a string array resource through the shared Resources in ResourcesHelper.
 */
package com.android.absbase.utils

private class StringArrayResource internal constructor(private val id: Int) : () -> Array<String> {
    override fun invoke(): Array<String> {
        return ResourcesHelper.resources.getStringArray(id)
    }
}
