/*
 * Decodes a drawable from a file in a Resources object's assets, treating the image as XXHIGH
 * density so it is scaled for the device, and returns null on any failure.
 */
package com.evdarix.deskclock.resource

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.TypedValue

object AssetDrawables {

    private val typedValue = TypedValue().apply {
        density = DisplayMetrics.DENSITY_XXHIGH
    }

    @JvmStatic
    fun loadDrawableFromAssets(path: String?, resources: Resources, packageName: String): Drawable? {
        try {
            // The use call closes the asset stream whether or not decoding succeeds.
            return resources.assets.open(path).use { Drawable.createFromResourceStream(resources, typedValue, it, path) }
        } catch (e: Exception) {
        }
        return null
    }

}
