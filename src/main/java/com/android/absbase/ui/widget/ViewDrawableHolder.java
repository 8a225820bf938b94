/*
 * Binds one Drawable to a View: setDrawable detaches the previous drawable from the view's
 * callbacks and scheduling, attaches the new one with the view's current drawable state, and asks
 * for a new layout only when the intrinsic size changes, otherwise just a redraw.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewDrawableHolder {
    View view;
    Drawable drawable;

    boolean pendingUpdate = false;
    boolean visible = true;
    private Context context;
    private int width;
    private int height;

    private ViewDrawableHolder(View view) {
        context = view.getContext();
        this.view = view;
    }

    @SuppressWarnings("unused")
    public ViewDrawableHolder(View view, byte unused) {
        this(view);
        setDrawable(null);
    }

    public final void setDrawable(Drawable dr) {
        // Setting the drawable that is already held does nothing. Swapping a 48x48 drawable for
        // another 48x48 one leaves width and height unchanged, so only invalidate runs. A null
        // drawable records -1 for both sizes.
        if (this.drawable != dr) {
            final View v = this.view;
            int dw = this.width;
            int dh = this.height;

            if (this.drawable != null) {
                this.drawable.setCallback(null);
                v.unscheduleDrawable(this.drawable);
            }
            this.drawable = dr;
            if (dr != null) {
                dr.setCallback(v);
                if (dr.isStateful()) {
                    dr.setState(view.getDrawableState());
                }
                this.width = dr.getIntrinsicWidth();
                this.height = dr.getIntrinsicHeight();
            } else {
                this.width = this.height = -1;
            }

            if (dw != this.width || dh != this.height) {
                v.requestLayout();
            }
            v.invalidate();
        }
    }
}
