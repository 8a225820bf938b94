/*
 * Reads text by id through the shared Resources in ResourcesHelper, keeping any styling spans.
 */
package com.android.absbase.utils

private class TextResource internal constructor(private val id: Int) : () -> CharSequence {
    override fun invoke(): CharSequence {
        return ResourcesHelper.resources.getText(id)
    }
}
