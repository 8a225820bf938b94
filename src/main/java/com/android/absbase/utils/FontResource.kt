/*
 * Loads a font by id through getFont, which exists only from API 26; on older releases it returns
 * null.
 */
package com.android.absbase.utils

import android.graphics.Typeface
import android.os.Build

private class FontResource internal constructor(private val id: Int) : () -> Typeface? {
    override fun invoke(): Typeface? {
        var font: Typeface? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = ResourcesHelper.resources.getFont(id)
        }
        return font
    }
}
