/*
 * Holds one ad slot: its rule, the cached ad and view, display state and a ready callback. Items
 * are filled by reading the ad cache by placement id.
 */
package com.evdarix.deskclock.ad;

import android.view.View;

import com.ads.cache.AdCache;
import com.M.M.M.ripple.BaseAd;
import com.android.absbase.ui.view.BaseAdView;

/**
 * 广告Item包装类
 */
public final class AdItem {
    public AdRuleSet.AdRule config;
    /**
     * 广告
     */
    BaseAd ad;
    /**
     * 广告View
     */
    BaseAdView adView;
    private int impressionCount = 0;
    private int clickCount = 0;
    private int dismissCount = 0;
    private int loadState = 0;

    /**
     * 当前状态
     */
    public int state = 0;
    /**
     * container
     */
    View container;
    /**
     * Listener
     */
    AdItemCallback listener;
    /**
     * 代表由用户主动关闭的广告
     */
    boolean closed = false;

    /**
     * 展位ID
     */
    public String placementId = null;

    boolean shown = false;

    /**
     * Looks up the ad immediately, so the cache should already hold the placement's ad when this
     * constructor is used.
     */
    public AdItem(String placementId) {
        loadAd(placementId);
    }

    public AdItem() {
    }

    public final void hide() {
        // 5 表示隐藏
        state = 5;
    }

    /**
     * Records the id before the lookup, so placementId reflects the last requested key. The cast
     * fails if the cached object is not a BaseAd.
     */
    public final void loadAd(String placementId) {
        this.placementId = placementId;
        ad = (BaseAd) AdCache.getInstance().get(placementId);
    }

    public final void close() {
        closed = true;
    }

    // 定义回调接口
    public interface AdItemCallback {
        void onReady();
    }
}
