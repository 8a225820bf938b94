// Stand-in for com.mopub.nativeads.BaseNativeAd of the MoPub SDK, not served by Maven Central.
package com.mopub.nativeads;


public abstract class BaseNativeAd {
    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private NativeEventListener mNativeEventListener;

    public void setNativeEventListener(NativeEventListener listener) {
        mNativeEventListener = listener;
    }

    public void destroy() {
    }
}
