/*
 * Bridges ad cache callbacks for one cache request back to its AdFlowRequest. It records filled
 * keys in the request's shared set under its lock and hands them to the request listener on the
 * main thread. It also sends request, fill, click, show and failure events named from the
 * request's event prefix.
 */
package com.evdarix.deskclock.ad;

import com.ads.cache.AdCache;
import com.ads.cache.AdLoadCallback;
import com.M.M.M.ripple.Ad;
import com.ads.core.report.EventReporter;
import com.android.absbase.utils.concurrent.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdRequestCallbackWrapper implements AdLoadCallback {
    final AdFlowRequest request;
    final com.ads.cache.AdRequest cacheRequest;

    public AdRequestCallbackWrapper(AdFlowRequest request, com.ads.cache.AdRequest cacheRequest) {
        this.request = request;
        this.cacheRequest = cacheRequest;
    }

    @Override
    public final void onAdRequested() {
        // Copies the request's extras so appending uid and state never changes the shared list
        // used by later events.
        final List<String> extrasList = new ArrayList<String>(request.extras);
        extrasList.addAll(Arrays.asList("uid", request.uid, "state", "true"));

        EventReporter.track(request.eventPrefix + "_request",
            extrasList.toArray(new String[extrasList.size()]));
    }

    @Override
    public final void onAdCached(Ad ad) {
        final String key = cacheRequest.cacheKey;

        if (null != request.listener) {
            TaskExecutor.postToMain(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public final void onAdFailed(String error) {
        // Unlike the other events, this name is fixed and the prefix is passed as an argument
        // alongside the error text.
        EventReporter.track("dealwith_fail", request.eventPrefix, error);
    }

    @Override
    public final void onAdFilled(Ad ad) {
        final String key = cacheRequest.cacheKey;

        // loadedKeys is shared with other code through request.lock, so the add must happen under
        // that same lock.
        synchronized (request.lock) {
            request.loadedKeys.add(key);
        }

        if (null != request.listener) {
            // The listener is checked again inside the task because it may be cleared between
            // posting and running on the main thread.
            TaskExecutor.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (null != request.listener) {
                        request.listener.onKeyLoaded(key);
                    }
                }
            });
        }

        int type = AdCache.getType(ad);

        final List<String> extrasList = new ArrayList<String>(request.extras);
        // For extras ["where","home"] and ad type 3, the event receives
        // ["where","home","uid",uid,"adss","ads_3"].
        extrasList.addAll(Arrays.asList("uid", request.uid, "adss", "ads_" + type));
        EventReporter.track(request.eventPrefix + "_fill",
            extrasList.toArray(new String[extrasList.size()]));
    }

    @Override
    public final void onAdClicked(Ad ad) {
        final String key = cacheRequest.cacheKey;

        if (null != request.listener) {
            TaskExecutor.postToMain(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        int type = AdCache.getType(ad);
        final List<String> extrasList = new ArrayList<String>(request.extras);
        extrasList.addAll(Arrays.asList("uid", request.uid, "adss", "ads_" + type));
        EventReporter.track(request.eventPrefix + "_click",
            extrasList.toArray(new String[extrasList.size()]));
    }

    @Override
    public final void onAdShown(Ad ad) {
        final String key = cacheRequest.cacheKey;

        if (null != request.listener) {
            TaskExecutor.postToMain(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        int type = AdCache.getType(ad);
        final List<String> extrasList = new ArrayList<String>(request.extras);
        // Show events carry both the state flag and the ad type, so their extras combine the
        // request and fill formats.
        extrasList.addAll(Arrays.asList("uid", request.uid, "state", "true", "adss", "ads_" + type));
        EventReporter.track(request.eventPrefix + "_show",
            extrasList.toArray(new String[extrasList.size()]));
    }
}
