/*
 * Draws a bitmap stretched over the drawable's bounds. Its intrinsic size comes from the
 * density-scaled bitmap size, enlarged to cover a requested width and height. ImageState holds the
 * bitmap, the requested size, the target density and the paint, and serves as the ConstantState
 * that creates new instances. Each instance copies the state when built and again on its first
 * mutate, so paint changes stay with that instance.
 */
package com.android.absbase.ui.widget.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ImageDrawable extends Drawable {
    ImageState state;
    Bitmap bitmap;

    private int density;
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;
    private boolean mutated;

    ImageDrawable(ImageState state, Resources res) {
        this.state = new ImageState(state);

        // Density comes from res when it is given, and otherwise from the state's targetDensity,
        // which starts at medium density.
        if (res != null) {
            density = res.getDisplayMetrics().densityDpi;
        } else if (state != null) {
            density = state.targetDensity;
        }

        final Bitmap bmp = state != null ? state.bitmap : null;

        if (bmp != bitmap) {
            bitmap = bmp;

            final int dens = density;
            if (bitmap == null) {
                intrinsicHeight = intrinsicWidth = -1;
            } else {
                // A density of zero uses the bitmap's raw pixel size. Any other value scales the
                // bitmap size to that density.
                final int bitmapWidth = dens == 0 ?
                        bitmap.getWidth() : bitmap.getScaledWidth(dens);
                final int bitmapHeight = dens == 0 ?
                        bitmap.getHeight() : bitmap.getScaledHeight(dens);
                final int width = this.state.width;
                final int height = this.state.height;

                // scale up so the bitmap covers the requested size, never scale down
                float scale = (width <= 0 && height <= 0) ?
                        1 : (width * bitmapHeight > height * bitmapWidth ?
                        ((float) width / bitmapWidth) : ((float) height / bitmapHeight));

                // For example, take a 100x50 bitmap and a requested 300x100. Since 300*50 >
                // 100*100, the scale is 300/100 = 3, giving an intrinsic size of 300x150. A
                // requested 50x20 gives 0.5, which is raised to 1, leaving 100x50.
                if (scale < 1) {
                    scale = 1;
                }
                intrinsicWidth = (int) (bitmapWidth * scale);
                intrinsicHeight = (int) (bitmapHeight * scale);
            }

            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            final ImageState state = this.state;
            // The whole bitmap is stretched into the bounds, so its aspect ratio is lost when the
            // bounds differ in shape.
            canvas.drawBitmap(bitmap, null, getBounds(), state.paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        // Setting the alpha the paint already has skips the redraw.
        if (alpha != state.paint.getAlpha()) {
            state.paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        state.paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reports opaque only when a bitmap exists, the bitmap has no alpha channel and the paint
        // alpha is 255.
        return bitmap == null || bitmap.hasAlpha()
                || state.paint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @Override
    public Drawable mutate() {
        // The first mutate copies the state, giving this drawable its own paint, so later alpha or
        // filter changes no longer reach drawables that share the old state.
        if (!mutated && super.mutate() == this) {
            state = new ImageState(state);
            mutated = true;
        }
        return this;
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.changingConfigurations;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        state.paint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        state.paint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public final ConstantState getConstantState() {
        // The current configuration mask is stored in the state before it is handed out, so
        // drawables created from it report the same mask.
        state.changingConfigurations = getChangingConfigurations();
        return state;
    }

    final static class ImageState extends ConstantState {
        Paint paint;
        Bitmap bitmap;
        int width;
        int height;
        int targetDensity = DisplayMetrics.DENSITY_MEDIUM;
        int changingConfigurations;

        private ImageState(Bitmap bmp, int width, int height) {
            bitmap = bmp;

            this.width = width;
            this.height = height;
            paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        }

        ImageState(ImageState state) {
            this(state.bitmap, state.width, state.height);
            changingConfigurations = state.changingConfigurations;
            targetDensity = state.targetDensity;
            // Replaces the fresh paint from the delegated constructor with a copy of the source
            // paint, keeping its alpha, filter and flags.
            paint = new Paint(state.paint);
        }

        @Override
        public final Drawable newDrawable() {
            return new ImageDrawable(this, null);
        }

        @Override
        public final Drawable newDrawable(Resources res) {
            return new ImageDrawable(this, res);
        }

        @Override
        public final int getChangingConfigurations() {
            return changingConfigurations;
        }
    }
}
