package com.android.absbase.ui.widget.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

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
        Rect bounds = getBounds();
        // The wrapped drawable is drawn into a bitmap of the bounds' size, kept while that size
        // stays, and the bitmap is drawn through the gray paint.
        if (bitmap == null || bitmap.getWidth() != bounds.width() || bitmap.getHeight() != bounds.height()) {
            bitmap = bounds.isEmpty() ? null : Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        }
        // Without a bitmap (empty bounds), the wrapped drawable draws in its own colours with no
        // gray filter.
        if (bitmap == null) {
            super.draw(canvas);
        } else {
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.translate(-bounds.left, -bounds.top);
            super.draw(bitmapCanvas);
            int saveCount = canvas.save();
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, paintHolder.get());
            canvas.restoreToCount(saveCount);
        }
    }
}
