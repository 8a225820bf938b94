// Stands in for the display.io SDK class io.display.sdk.Controller (obfuscated build; the names the code calls are
// kept; the SDK isn't served): M(listener) = setEventListener, M(context, appId) = init, k(placement) = load the
// placement, k(context, placement) = showAd. Nothing is fetched: a load posts onAdReady to the main thread (onNoAds
// for a placement in noAdsPlacements); a show opens the placeholder DioActivity and reports onAdShown.
package io.display.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Controller {
    private static final Controller instance = new Controller();
    public static final Set<String> noAdsPlacements = new HashSet<>();
    k listener;

    public static Controller getInstance() {
        return instance;
    }

    public void M(k listener) {
        this.listener = listener;
    }

    public void M(Context context, String appId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.M();
            }
        });
    }

    public void k(final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (noAdsPlacements.contains(placementId)) {
                    listener.v(placementId);
                } else {
                    listener.x(placementId);
                }
            }
        });
    }

    public void k(Context context, String placementId) {
        context.startActivity(new Intent(context, DioActivity.class)
                .putExtra("placementId", placementId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (listener != null) listener.t(placementId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
