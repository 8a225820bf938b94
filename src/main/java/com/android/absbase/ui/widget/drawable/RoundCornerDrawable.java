/*
 * Wraps another drawable in a DrawableContainer and clips its drawing to a rounded rectangle. The
 * clip path is rebuilt whenever the bounds change. draw saves the canvas, clips, draws the wrapped
 * content and restores, so the clip never leaks into later drawing. RoundCornerState carries the
 * radii, so copies made through the constant state keep the same corners.
 */
package com.android.absbase.ui.widget.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws the wrapped drawable clipped to a rounded rect with eight radii (an x/y pair per corner,
 * as {@link Path#addRoundRect(RectF, float[], Path.Direction)} takes them).
 */
public class RoundCornerDrawable extends DrawableContainer {
    private final Path clipPath = new Path();

    public RoundCornerDrawable(Drawable drawable, float[] radii) {
        state = new RoundCornerState(drawable, this, radii);
    }

    private RoundCornerDrawable(RoundCornerState origin, Resources res) {
        state = new RoundCornerState(origin, this, res);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        clipPath.reset();
        // radii must hold eight values, or Path.addRoundRect throws. Example: {8,8,8,8,0,0,0,0}
        // rounds only the top-left and top-right corners.
        clipPath.addRoundRect(new RectF(bounds), ((RoundCornerState) state).radii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    static final class RoundCornerState extends ContainerState {
        final float[] radii;

        RoundCornerState(Drawable drawable, DrawableContainer container, float[] radii) {
            super(drawable, container);
            this.radii = radii;
        }

        RoundCornerState(RoundCornerState origin, DrawableContainer container, Resources res) {
            super(origin, container, res);
            // The radii array is shared by reference, so a change to it affects every drawable
            // made from this state.
            this.radii = origin.radii;
        }

        @Override
        public Drawable newDrawable() {
            return new RoundCornerDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new RoundCornerDrawable(this, res);
        }
    }
}
