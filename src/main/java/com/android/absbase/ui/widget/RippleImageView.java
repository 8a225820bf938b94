/*
 * Resolves the theme's borderless selectable background in the constructor and sets it as the
 * background. It then makes the view clickable, since a view only enters the pressed state that
 * shows the ripple when it is clickable.
 */
package com.android.absbase.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows the platform's ripple when pressed. */
public class RippleImageView extends ImageView {

    public RippleImageView(Context context) {
        this(context, null);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackgroundBorderless});
        setBackground(a.getDrawable(0));
        a.recycle();
        setClickable(true);
    }
}
