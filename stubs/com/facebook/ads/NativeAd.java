// Stand-in for com.facebook.ads.NativeAd of the Facebook Audience Network SDK 4.x, not served by Maven Central.
// A load posts a placeholder native ad (fixed texts, no images) to the main thread; registering views counts the
// impression and makes them report clicks. A test puts a placement id in failPlacements to have its loads fail (no fill).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NativeAd implements Ad {
    public enum MediaCacheFlag { ALL }

    public static class Image {
        public String getUrl() {
            return null;
        }
    }

    public static class Rating {
        public double getValue() {
            return 5;
        }
    }

    public static final Set<String> failPlacements = new HashSet<>();

    private final String placementId;
    private AdListener listener;
    private List<View> registered;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores flag and reaches no server, unlike the SDK, which requests an ad and caches its
     * media as flag asks.
     */
    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (failPlacements.contains(placementId)) {
                    listener.onError(NativeAd.this, new AdError(1001, "No fill"));
                } else {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registered = clickableViews;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
        }
        // Reported at once here; the SDK logs the impression only once the ad's view is shown on
        // screen.
        if (listener != null) listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        if (registered != null) {
            for (View clickable : registered) clickable.setOnClickListener(null);
        }
        registered = null;
    }

    public void destroy() {
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public String getAdBody() {
        return "Ad";
    }

    public String getAdTitle() {
        return "Ad";
    }
}
