// Stand-in for com.mopub.nativeads.MoPubNative of the MoPub SDK, not served by Maven Central.
// makeRequest posts a placeholder StaticNativeAd to the main thread; a test puts an ad unit id in failUnits to have
// its requests fail with NETWORK_NO_FILL.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public static final Set<String> failUnits = new HashSet<>();

    private final String adUnitId;
    private MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * Renderers are ignored here, whereas MoPub needs one that supports the ad in order to render
     * it.
     */
    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (failUnits.contains(adUnitId)) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                } else {
                    listener.onNativeLoad(new NativeAd(new StaticNativeAd()));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
