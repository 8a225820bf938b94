// Stand-in for com.adcolony.sdk.AdColony of the AdColony SDK, not served by Maven Central. A request posts a filled
// interstitial to the main thread, or for a zone in failZones a not-filled zone.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdColony {
    public static final Set<String> failZones = new HashSet<>();

    /**
     * Unlike the real SDK, this asks no server; options are ignored and failZones alone decides.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
                                              k options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failZones.contains(zoneId)) {
                    listener.onRequestNotFilled(new AdColonyZone());
                } else {
                    listener.onRequestFilled(new AdColonyInterstitial());
                }
            }
        });
        return true;
    }
}
