/*
 * Reads a boolean resource through the shared Resources in ResourcesHelper.
 */
package com.android.absbase.utils

private class ResourceBoolean internal constructor(private val id: Int) : () -> Boolean {
    override fun invoke(): Boolean {
        return ResourcesHelper.resources.getBoolean(id)
    }
}
