/*
 * Preloads the assets of an icon ad (up to two icon images, a creative image and a video) and
 * reports the ad as loaded once every asset it started has finished. The constructor creates a
 * component only for each asset key whose value is present and not JSON null. load then points
 * each component at its URL and attaches one shared CompletionCounter. Success and failure both
 * count as finishing, so notifyLoaded fires even when assets fail. The loaded, completedCount and
 * totalCount fields are state shared with the counter, and load resets them before starting any
 * download.
 */
package io.display.sdk.ads.formats;

import android.content.Context;

import io.display.sdk.DioSdkException;
import io.display.sdk.EventTracker;
import io.display.sdk.ads.AdBase;
import io.display.sdk.ads.components.AdComponent;
import io.display.sdk.ads.video.VideoComponent;

import java.io.File;

import org.json.JSONObject;

public final class IconAd extends AdBase {
    private AdComponent icon100Component;
    private AdComponent icon200Component;
    private AdComponent creativeComponent;
    private VideoComponent videoComponent;
    /**
     * Set true by the counter only when the number of finished assets reaches the number started;
     * load clears it again.
     */
    boolean loaded;
    int completedCount;
    int totalCount;

    public IconAd(String placement, JSONObject demands, JSONObject cfg) {
        super(placement, demands, cfg);
        if (hasAsset("icon100")) icon100Component = new AdComponent();
        if (hasAsset("icon200")) icon200Component = new AdComponent();
        if (hasAsset("creativeUrl")) creativeComponent = new AdComponent();
        if (hasAsset("videoUrl")) videoComponent = new VideoComponent();
    }

    /**
     * Whether we have the given asset or not
     *
     * @param key asset key
     */
    private boolean hasAsset(String key) {
        JSONObject demands = adData;
        // A key that is present but holds JSON null counts as absent, so {"icon100": null} creates
        // no component.
        return demands.has(key) && !demands.opt(key).equals(JSONObject.NULL);
    }

    @Override
    public void load() throws DioSdkException {
        // One counter instance acts as both loaded and failed listener for all four components, so
        // every callback advances the same completedCount.
        final CompletionCounter counter = new CompletionCounter();
        if (icon100Component != null) {
            icon100Component.url = iconUrl(100);
            icon100Component.loadedListener = counter;
            icon100Component.failedListener = counter;
        }
        if (icon200Component != null) {
            icon200Component.url = iconUrl(200);
            icon200Component.loadedListener = counter;
            icon200Component.failedListener = counter;
        }
        if (creativeComponent != null) {
            String url = adData.optString("creativeUrl");
            // A value beginning with "//" gets "http:" in front; empty values and values already
            // starting with http are kept as they are.
            url = (url.isEmpty() || url.startsWith("http")) ? url : "http:" + url;
            creativeComponent.url = url;
            creativeComponent.failedListener = counter;
            creativeComponent.loadedListener = counter;
        }
        if (videoComponent != null) {
            String url = adData.optString("videoUrl");
            url = (url.isEmpty() || url.startsWith("http")) ? url : "http:" + url;
            videoComponent.url = url;
            // The cache file is named after the last path segment, so ".../media/clip.mp4" is
            // cached as clip.mp4 in the app cache directory; two videos with the same file name
            // map to the same path.
            videoComponent.cachePath = EventTracker.getInstance().appContext.getCacheDir()
                    + File.separator + url.split("/")[url.split("/").length - 1];
            videoComponent.listener = new VideoComponent.Listener() {
                @Override
                public void onLoaded() {
                    counter.countCompletion();
                }

                @Override
                public void onFailed() {
                    counter.countCompletion();
                }
            };
        }

        // When the placement is not reported as loaded, no asset is fetched and the ad is
        // announced loaded right away.
        if (EventTracker.getInstance().isPlacementLoaded(placement)) {
            loaded = false;
            completedCount = 0;
            totalCount = 0;
            // totalCount is raised just before each load call, so it ends equal to the number of
            // components that exist.
            if (icon100Component != null) {
                totalCount++;
                icon100Component.load();
            }
            if (icon200Component != null) {
                totalCount++;
                icon200Component.load();
            }
            if (creativeComponent != null) {
                totalCount++;
                creativeComponent.load();
            }
            if (videoComponent != null) {
                totalCount++;
                videoComponent.load();
            }
            // With no assets at all no callback would ever arrive, so the ad is announced loaded
            // here instead.
            if (totalCount == 0) notifyLoaded();
        } else {
            notifyLoaded();
        }
    }

    @Override
    public void show(Context ctx) throws DioSdkException {
    }

    /**
     * Builds the key from the size, so 200 reads "icon200", and applies the same http: prefix rule
     * as the other URLs.
     */
    private String iconUrl(int size) {
        JSONObject demands = adData;
        String url = demands.optString("icon" + size);
        return (url.isEmpty() || url.startsWith("http")) ? url : "http:" + url;
    }

    /**
     * Inner class that reads and writes the enclosing ad's counters; with three assets, for
     * example, the third callback of either kind makes completedCount reach 3 and triggers
     * notifyLoaded.
     */
    final class CompletionCounter implements AdComponent.LoadedListener, AdComponent.FailedListener {
        final void countCompletion() {
            completedCount++;
            if (completedCount == totalCount) {
                loaded = true;
                notifyLoaded();
            }
        }

        @Override
        public void onFailed() {
            countCompletion();
        }

        @Override
        public void onLoaded() {
            countCompletion();
        }
    }
}
