package com.android.absbase.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable

private class AssetDrawable(private val resources: Resources,
                            private val assetName: String)
    : () -> Drawable {
    override fun invoke(): Drawable {
        // A missing asset throws IOException to the caller.
        val instream = resources.assets.open(assetName)
        // Decoded with the fixed density from DisplayUtils; the stream is closed afterwards.
        return instream.use { Drawable.createFromResourceStream(resources, DisplayUtils.getDensityValue(), it, assetName) }
    }
}
