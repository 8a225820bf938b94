/*
 * Wraps an AdItem as a list row for the ad bar layout, using the ad item's hash code as the row
 * id.
 */
package com.evdarix.deskclock.ad;

import com.evdarix.deskclock.AdapterBase;
import com.evdarix.deskclock.R;

/**
 * 广告栏Item
 */
public final class AdBarItem extends AdapterBase.ItemWrapper<AdItem> {
    public AdBarItem(AdItem item) {
        super(item, item.hashCode());
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ad_item_bar;
    }
}
