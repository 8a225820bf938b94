/*
 * Resolves a string by resource name and package on every call, looking up its id and then reading
 * the string.
 */
package com.android.absbase.utils

import android.content.res.Resources

private class StringByName internal constructor(private val res: Resources,
                                                private val packageName: String, private val resName: String): () -> String {
    override fun invoke(): String {
        val resId = res.getIdentifier(resName, "string", packageName)
        return res.getString(resId)
    }
}
