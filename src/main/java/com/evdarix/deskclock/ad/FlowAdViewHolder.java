/*
 * Shows an ad bar row in the list. The factory creates a hidden FlowAdView with the small ad
 * layout, and bind makes it visible and gives it the row's AdItem. Both animation hooks return
 * null, so these rows get no custom animator.
 */
package com.evdarix.deskclock.ad;

import android.animation.Animator;
import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdarix.deskclock.AdapterBase;
import com.evdarix.deskclock.AlarmItemAnimator;
import com.evdarix.deskclock.R;

import java.util.List;

public final class FlowAdViewHolder extends AdapterBase.HolderBase
    implements AlarmItemAnimator.AnimationProvider {
    private FlowAdView adView;

    @Override
    protected final void bind(AdapterBase.ItemWrapper uncastedItem) {
        // Assumes every item routed to this holder is an AdBarItem; any other wrapper throws
        // ClassCastException here.
        final AdBarItem item = (AdBarItem) uncastedItem;
        final AdItem adItem = item.item;
        // Views start as GONE from the factory, so binding is what makes a row show.
        adView.setVisibility(View.VISIBLE);
        adView.setAdItem(adItem);
    }

    public FlowAdViewHolder(FlowAdView flowAdView) {
        super(flowAdView);
        adView = flowAdView;
    }

    @Override
    public final Animator animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
        long animationOffset) {
        return null;
    }

    @Override
    public final Animator animateAppearance(List<Object> adapterItemsView, int height, int delay,
        int duration, int accuracy, long styleCount) {
        return null;
    }

    /**
     * 工厂
     */
    public static final class FlowAdViewHolderFactory
        implements AdapterBase.HolderBase.HolderFactory {
        private final LayoutInflater inflater;
        private final boolean hasVibrator;

        /**
         * Queries the vibrator service at creation and stores whether the device has one.
         */
        public FlowAdViewHolderFactory(Context context) {
            inflater = LayoutInflater.from(context);
            hasVibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
                .hasVibrator();
        }

        @Override
        public final AdapterBase.HolderBase<?> onCreateViewHolder(ViewGroup parent, int viewType) {
            FlowAdView adView = FlowAdView.create();
            adView.setVisibility(View.GONE);
            // Each holder gets its own newly created view, so views are not shared between rows.
            adView.setAdLayoutId(R.layout.ad_flow_small_view);
            return new FlowAdViewHolder(adView);
        }
    }
}
