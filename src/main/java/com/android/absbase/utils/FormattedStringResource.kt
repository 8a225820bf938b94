/*
 * Loads a string resource and formats it with the stored arguments, spread as varargs into
 * getString.
 */
package com.android.absbase.utils

private class FormattedStringResource internal constructor(
        private val id: Int, private val args: Array<Any>) : () -> String {
    override fun invoke(): String {
        return ResourcesHelper.resources.getString(id, *args)
    }
}
