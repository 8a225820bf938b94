/*
 * Every text, url, view and drawable getter is nullable, so a binder must cope with any field
 * being absent. rating never is, and unregisterView accepts null.
 */
package com.M.M.M.ripple

import android.graphics.drawable.Drawable
import android.view.View

/**
 * A native ad: its texts, image and icon urls, rating, the drawables already fetched, and the
 * view that carries its content.
 */
interface NativeAdSource {
    fun coverImageUrl(): String?
    fun iconUrl(): String?
    fun rating(): Float
    fun callToAction(): String?
    fun body(): String?
    fun title(): String?
    fun getContentView(): View?
    fun getImageDrawable(): Drawable?
    fun getIconDrawable(): Drawable?
    fun unregisterView(view: View?)
}
