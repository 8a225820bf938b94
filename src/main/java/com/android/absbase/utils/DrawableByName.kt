/*
 * Looks up a drawable's id by name and package on each call, then loads it through the unthemed
 * getDrawable overload, which throws if the name is not found.
 */
package com.android.absbase.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable

private class DrawableByName internal constructor(private val res: Resources,
                                                  private val packageName: String, private val drawableName: String) : () -> Drawable? {
    override fun invoke(): Drawable? {
        val drawableId = res.getIdentifier(drawableName, "drawable", packageName)
        return res.getDrawable(drawableId)
    }
}
