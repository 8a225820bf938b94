/*
 * Exposes each slot view through its own getter, so adapters can fill the slot without knowing its
 * layout. getRippleEffect returns the slot's BaseAd. handleFailure and getBadgeCount return ints
 * whose meaning the implementing class defines.
 */
package com.android.absbase.ui.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.M.M.M.ripple.BaseAd;

/**
 * The views of one ad slot (title, subtitle, icons, action, media group, containers) and the ad
 * bound to it, as BaseAdView hands them to the adapters and the ad screens.
 */
public interface ViewHolder {
    View getActionView();

    void showContent();

    void hideContent();

    int handleFailure();

    View getRootView();

    ImageView getRightIcon();

    int getBadgeCount();

    ImageView getLeftIcon();

    TextView getTitleView();

    TextView getSubtitleView();

    View getDividerView();

    FrameLayout getContainer();

    ViewGroup getMediaGroup();

    BaseAd getRippleEffect();

    boolean handleIntent(Intent extras);

    /** The inflated ad layout that holds these views, for an SDK ad view to wrap. */
    View getAdView();
}
