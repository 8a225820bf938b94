/*
 * Shows one cached ad under a fixed title row. setAdItem looks up the ad by the item's placement,
 * inflates it into the chosen layout through an AdViewHolder and links the item back to this view.
 * release tears down the bound ad view, and close also closes the item. Only one ad is bound at a
 * time, because every bind releases the previous one first.
 */
package com.evdarix.deskclock.ad;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ads.cache.AdIntents;
import com.android.absbase.AppContext;
import com.android.absbase.ui.view.AdViewHolder;
import com.evdarix.deskclock.R;

/**
 * An ad slot in the app's screens: a title row over the cached ad of an {@link AdItem}, drawn in
 * the ad layout given by {@link #setAdLayoutId} (its root is a BaseAdView).
 */
public class FlowAdView extends LinearLayout {
    private final TextView titleName;
    /**
     * Read only when an ad is bound, so a change takes effect from the next setAdItem.
     */
    private int adLayoutId = R.layout.ad_flow_view;
    private AdViewHolder holder;
    private View adContent;
    private AdItem adItem;

    public FlowAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleName = new TextView(context);
        titleName.setText(R.string.sc_ad_mark);
        addView(titleName);
    }

    public static FlowAdView create() {
        return new FlowAdView(AppContext.getContext());
    }

    public int getAdLayoutId() {
        return adLayoutId;
    }

    public void setAdLayoutId(int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    public TextView getTitleName() {
        return titleName;
    }

    public View getTitleLayout() {
        return titleName;
    }

    public int getTitleLayoutVisibility() {
        return titleName.getVisibility();
    }

    public void setTitleLayoutVisibility(int visibility) {
        titleName.setVisibility(visibility);
    }

    /** Binds the ad cached under the item's placement; an ad that has no view leaves the slot empty. */
    public void setAdItem(AdItem item) {
        // Drops any ad bound before, so the title row is followed by at most one ad view.
        release();
        adItem = item;
        Intent intent = AdIntents.INSTANCE.createIntent(item.placementId, null);
        // With no intent, nothing is cached for the placement and no ad is added, but the item is
        // still remembered so that close will close it.
        if (intent == null) {
            return;
        }
        AdViewHolder viewHolder = AdViewHolder.create(adLayoutId);
        if (!viewHolder.dispatchIntent(intent)) {
            return;
        }
        holder = viewHolder;
        adContent = viewHolder.getView();
        addView(adContent);
        // The item learns its ad view and container, and is marked shown, before its listener
        // hears onReady.
        item.adView = viewHolder.getBaseAdView();
        item.container = this;
        item.shown = true;
        if (item.listener != null) {
            item.listener.onReady();
        }
    }

    public void release() {
        if (holder != null) {
            removeView(adContent);
            holder.destroy();
            holder = null;
            adContent = null;
        }
    }

    public void close() {
        if (adItem != null) {
            adItem.close();
        }
        release();
    }
}
