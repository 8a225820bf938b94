/*
 * Holds the drawable resource names and pivot factors for the hour, minute and second hands. The
 * second and center drawables may be absent.
 */
package com.evdarix.deskclock.plugin.clockface

data class PointerData(
    val hourDrawableResName: String,
    val hourX: Float,
    val hourY: Float,
    val minuteDrawableResName: String,
    val minuteX: Float,
    val minuteY: Float,
    val secondDrawableResName: String?,
    val secondX: Float,
    val secondY: Float,
    val centerDrawableResName: String?
)
