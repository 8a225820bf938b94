/*
 * Fills ad items when the flow's request reports that a cache key has loaded, then signals the
 * filled item's listener that it is ready.
 */
package com.evdarix.deskclock.ad;

import android.text.TextUtils;

import com.ads.cache.AdCache;
import com.M.M.M.ripple.BaseAd;

public final class AdFlowRequestListener extends AdFlowRequest.AdRequestListener {
    final AdFlow flow;

    public AdFlowRequestListener(AdFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void onKeyLoaded(String key) {
        super.onKeyLoaded(key);
        // 只填充第一个尚未有广告的单一位置
        for (AdItem item : flow.items) {
            // Skips range rules and items that already hold an ad.
            if (!item.config.isSingle() || item.ad != null) {
                continue;
            }
            if (!TextUtils.isEmpty(key) && AdCache.getInstance().isLoaded(key)) {
                Object cached = AdCache.getInstance().get(key);
                if (cached != null) {
                    item.ad = (BaseAd) cached;
                    item.loadAd(key);
                    if (item.listener != null) {
                        item.listener.onReady();
                    }
                }
            }
            // Always stops after the first eligible item, even when the key is empty or not
            // cached, so later items are never tried for this key.
            break;
        }
    }
}
