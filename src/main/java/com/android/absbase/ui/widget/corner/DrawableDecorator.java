/*
 * Wraps a drawable through the subclass hook wrapDrawable. It returns null for null input, and
 * returns the original drawable when the hook returns null.
 */
package com.android.absbase.ui.widget.corner;

import android.graphics.drawable.Drawable;

public abstract class DrawableDecorator {
    private int alpha = -1;

    public final Drawable decorate(Drawable originDrawable) {
        if (originDrawable == null) {
            return null;
        }

        Drawable wrapped = wrapDrawable(originDrawable);
        if (alpha > 0 && wrapped != null) {
            wrapped.setAlpha(alpha);
        }
        return wrapped == null ? originDrawable : wrapped;
    }

    protected abstract Drawable wrapDrawable(Drawable originDrawable);
}
