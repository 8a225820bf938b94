/*
 * Resolves a color by resource name and package on every call, looking up its id and then reading
 * the color value.
 */
package com.android.absbase.utils

import android.content.res.Resources

private class ColorByName internal constructor(private val res: Resources,
                                               private val packageName: String, private val colorName: String) : () -> Int {
    override fun invoke(): Int {
        val colorId = res.getIdentifier(colorName, "color", packageName)
        return res.getColor(colorId)
    }
}
