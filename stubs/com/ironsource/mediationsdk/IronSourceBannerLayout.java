// Stand-in for com.ironsource.mediationsdk.IronSourceBannerLayout of the IronSource mediation SDK, not served by
// Maven Central. fill puts a plain "Ad" placeholder in it on the main thread and tells the banner listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;

    public IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    /**
     * Nothing is fetched, and each call adds another placeholder view, so two loads stack two
     * views; IronSource loads an ad from its network instead.
     */
    void fill() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bannerListener == null) return;
                if (IronSource.failLoads) {
                    bannerListener.onBannerAdLoadFailed(new IronSourceError("no fill"));
                    return;
                }
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setTextColor(Color.WHITE);
                placeholder.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                bannerListener.onBannerAdLoaded();
            }
        });
    }
}
