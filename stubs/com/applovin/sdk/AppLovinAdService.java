// Stand-in for com.applovin.sdk.AppLovinAdService of the AppLovin SDK, not served by Maven Central.
// A load posts a placeholder ad to the main thread; a size in failSizes gets failedToReceiveAd(204).
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AppLovinAdService {
    public static final Set<AppLovinAdSize> failSizes = new HashSet<>();

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failSizes.contains(size)) {
                    listener.failedToReceiveAd(204);
                } else {
                    listener.adReceived(new AppLovinAd() {
                    });
                }
            }
        });
    }
}
