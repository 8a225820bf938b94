/*
 * Decorates drawables with rounded corners by wrapping each one in a RoundCornerDrawable built
 * from an eight-value radii array.
 */
package com.android.absbase.ui.widget.corner;

import android.graphics.drawable.Drawable;

import com.android.absbase.ui.widget.drawable.RoundCornerDrawable;

public final class RoundCornerDecorator extends DrawableDecorator {

    private float[] radii;
    private boolean uniform;

    public RoundCornerDecorator(float uniform) {
        setRadius(uniform);
    }

    public RoundCornerDecorator(float[] corners) {
        radii = corners;
        uniform = true;
    }

    /**
     * Fills all eight entries with the same value, so every corner gets one radius.
     */
    public final void setRadius(float uniform) {
        radii = new float[] {
                uniform, uniform, uniform, uniform, uniform, uniform, uniform, uniform};
        this.uniform = false;
    }

    @Override
    protected final Drawable wrapDrawable(Drawable originDrawable) {
        // A null array or one shorter than eight leaves the drawable unwrapped. For example, a
        // four-value array passed to the array constructor gives this result.
        if (radii == null || radii.length < 8) {
            return originDrawable;
        }

        return new RoundCornerDrawable(originDrawable, radii);
    }
}
