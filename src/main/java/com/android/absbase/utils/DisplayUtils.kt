/*
 * Holds one shared TypedValue whose density is set to 480 on every API level, for callers that
 * decode resources at that density.
 */
package com.android.absbase.utils

import android.os.Build
import android.util.TypedValue

object DisplayUtils {

    private val densityValue : TypedValue = TypedValue()

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            densityValue.density = 480
        } else {
            densityValue.density = 480
        }
    }

    @Suppress("unused")
    fun getDensityValue(): TypedValue {
        return densityValue
    }
}
