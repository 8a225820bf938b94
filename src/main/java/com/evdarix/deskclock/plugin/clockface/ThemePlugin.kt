/*
 * Draws one theme's clock face in a fixed order: background drawable, then each second-hand layer,
 * then the preview drawable, then the analog overlay. Both drawables are looked up by name on the
 * first draw call only, so names set after that are ignored and a null lookup stays null. draw
 * returns true when any layer reports it needs animating; the overlay's result does not count.
 * Setting enabled also passes the value on to the overlay.
 */
package com.evdarix.deskclock.plugin.clockface

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import java.util.Calendar

internal class ThemePlugin(resources: Resources, packageName: String) : PluginRenderer(resources, packageName) {
    var previewRes: String? = null
    var mainBgRes: String? = null
    private var mainBgDrawable: Drawable? = null
    private var previewDrawable: Drawable? = null
    var overlay: AnalogClockDrawable? = null
    var layers: Array<SecondHandDrawable>? = null

    private var loaded = false
    override var enabled: Boolean = true
        get() = field
        set(value) {
            field = value
            overlay?.enabled = value
        }

    override fun draw(canvas: Canvas, paint: Paint?, width: Int, height: Int, calendar: Calendar): Boolean {
        var animate: Boolean = false
        if (!loaded) {
            if (mainBgRes != null) {
                mainBgDrawable = loadDrawable(mainBgRes!!)
            }
            if (previewRes != null) {
                previewDrawable = loadDrawable(previewRes!!)
            }
            loaded = true
        }
        // loadDrawable gives origin-centred bounds, so translating to the view centre and back
        // draws the image centred and leaves the canvas where it was. For example, a 400×300 view
        // translates by (200,150).
        if (mainBgDrawable != null) {
            val centerX = (width / 2).toFloat()
            val centerY = (height / 2).toFloat()
            canvas.translate(centerX, centerY)
            mainBgDrawable!!.draw(canvas)
            canvas.translate(-centerX, -centerY)
        }
        if (layers != null) {
            for (layer in layers!!) {
                animate = animate or layer.draw(canvas, paint, width, height, calendar)
            }
        }
        if (previewDrawable != null) {
            val centerX = (width / 2).toFloat()
            val centerY = (height / 2).toFloat()
            canvas.translate(centerX, centerY)
            previewDrawable!!.draw(canvas)
            canvas.translate(-centerX, -centerY)
        }
        if (overlay != null) {
            overlay!!.draw(canvas, paint, width, height, calendar)
        }
        return animate
    }
}
