package com.android.absbase.ui.widget.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GrayDrawable extends DrawableContainer {
    /**
     * One Paint per thread. Saturation 0 turns the bitmap gray, and a Paint is never shared across
     * threads.
     */
    private static final ThreadLocal<Paint> paintHolder = new ThreadLocal<Paint>() {
        @Override
        protected final Paint initialValue() {
            Paint pt = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            pt.setAntiAlias(true);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            pt.setColorFilter(new ColorMatrixColorFilter(matrix));
            return pt;
        }
    };

    private Bitmap bitmap;

    @Override
    public void draw(Canvas canvas) {
        // Without a bitmap, the wrapped drawable draws in its own colours with no gray filter.
        if (bitmap == null) {
            super.draw(canvas);
        } else {
            int saveCount = canvas.save();
            canvas.drawBitmap(bitmap, 0, 0, paintHolder.get());
            canvas.restoreToCount(saveCount);
        }
    }
}
