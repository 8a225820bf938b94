/*
 * Resolves resources by name rather than by id. Each getter maps the name to an identifier in the
 * given package with getIdentifier, then fetches the drawable, string or color. Every failure,
 * including out-of-memory and stack-overflow errors, is swallowed, so callers get null, or white
 * for colors.
 */
package com.evdarix.deskclock.resource

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable

object ResourceLookup {

    @JvmStatic
    fun getDrawable(name: String?, resources: Resources, packageName: String): Drawable? {
        var drawable: Drawable? = null
        if (!name.isNullOrEmpty()) {
            try {
                // getIdentifier returns 0 for an unknown name, and fetching id 0 throws
                // Resources.NotFoundException, which is caught below and leaves the result null.
                val id = resources.getIdentifier(name, "drawable", packageName)
                drawable = resources.getDrawable(id)
            } catch (e: OutOfMemoryError) {
            } catch (e: StackOverflowError) {
            } catch (e: Exception) {
            }
        }
        return drawable
    }

    @JvmStatic
    fun getString(name: String?, resources: Resources, packageName: String): String? {
        var string: String? = null

        if (!name.isNullOrEmpty()) {
            try {
                val id = resources.getIdentifier(name, "string", packageName)
                string = resources.getString(id)
            } catch (e: OutOfMemoryError) {
            } catch (e: StackOverflowError) {
            } catch (e: Exception) {
            }
        }
        return string
    }

    @JvmStatic
    fun getColor(name: String?, resources: Resources, packageName: String): Int {
        // White is the fallback for a null or empty name and for any failure, so a missing color
        // name yields 0xFFFFFFFF.
        var color = Color.WHITE
        if (!name.isNullOrEmpty()) {
            try {
                val id = resources.getIdentifier(name, "color", packageName)
                color = resources.getColor(id)
            } catch (e: OutOfMemoryError) {
            } catch (e: StackOverflowError) {
            } catch (e: Exception) {
            }
        }
        return color
    }
}
