/*
 * Forwards drawing, sizing, padding, alpha, filter, state, level and bounds to one wrapped
 * drawable held in a ContainerState. The container is registered as that drawable's callback, so
 * the wrapped drawable's invalidation and scheduling requests surface as the container's own.
 * Subclasses supply the ContainerState. Its copy constructor rebuilds the wrapped drawable from
 * the original's constant state, and that is how getConstantState lets containers be cloned.
 */
package com.android.absbase.ui.widget.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class DrawableContainer extends Drawable implements Drawable.Callback {
    /**
     * Most methods read state.drawable without a null check, so state must hold a drawable before
     * the container is drawn, measured or configured.
     */
    ContainerState state;
    private boolean mutated;

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public void draw(Canvas canvas) {
        state.drawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.changingConfigurations
                | state.drawable.getChangingConfigurations();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return state.drawable.getPadding(padding);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        state.drawable.setVisible(visible, restart);
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        state.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        state.drawable.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        state.drawable.setDither(dither);
    }

    @Override
    public int getOpacity() {
        return state.drawable.getOpacity();
    }

    @Override
    public boolean isStateful() {
        return state.drawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = this.state.drawable.setState(state);
        // The current bounds are pushed to the wrapped drawable again each time its state changes.
        onBoundsChange(getBounds());
        return changed;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Always reports a change and redraws, whether or not the wrapped drawable reacted to the
        // level.
        this.state.drawable.setLevel(level);
        invalidateSelf();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        state.drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return state.drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.drawable.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return state.drawable != null ? state.drawable.getMinimumWidth() : 0;
    }

    @Override
    public int getMinimumHeight() {
        return state.drawable != null ? state.drawable.getMinimumHeight() : 0;
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        // Returns null, so the container cannot be cloned, when the wrapped drawable has no
        // constant state of its own.
        if (state.checkConstantState()) {
            state.changingConfigurations = getChangingConfigurations();
            return state;
        }
        return null;
    }

    @Override
    public Drawable mutate() {
        // The wrapped drawable is mutated only on the first call that the base class lets through.
        if (!mutated && super.mutate() == this) {
            state.drawable.mutate();
            mutated = true;
        }
        return this;
    }

    public void attachTo(ImageView imageView) {
        Drawable drawable = state.drawable;

        // Only nested containers receive the ImageView. A plain wrapped drawable gets nothing.
        if (drawable != null && drawable instanceof DrawableContainer) {
            ((DrawableContainer) drawable).attachTo(imageView);
        }

    }

    protected abstract static class ContainerState extends Drawable.ConstantState {
        int changingConfigurations;
        public Drawable drawable;

        private boolean constantStateAvailable;
        private boolean constantStateChecked;

        protected ContainerState(Drawable drawable, DrawableContainer container) {
            this.drawable = drawable;
            this.drawable.setCallback(container);
        }

        /**
         * With a null origin the drawable stays null. Otherwise a new drawable is made from the
         * origin's constant state, using res when it is given, and is bound to rebindContainer.
         * The constant-state flags are then set to available without a check.
         */
        protected ContainerState(ContainerState origin, DrawableContainer rebindContainer,
                                  Resources res) {
            if (origin == null) {
                return;
            }

            if (res != null) {
                drawable = origin.drawable.getConstantState().newDrawable(res);
            } else {
                drawable = origin.drawable.getConstantState().newDrawable();
            }

            drawable.setCallback(rebindContainer);
            constantStateAvailable = true;
            constantStateChecked = true;
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }

        /**
         * Asks the drawable only on the first call. Later calls return the cached answer.
         */
        final boolean checkConstantState() {
            if (!constantStateChecked) {
                constantStateAvailable = drawable.getConstantState() != null;
                constantStateChecked = true;
            }
            return constantStateAvailable;
        }
    }
}
