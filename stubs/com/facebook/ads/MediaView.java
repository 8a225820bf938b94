// Stand-in for com.facebook.ads.MediaView of the Facebook Audience Network SDK 4.x, not served by Maven Central.
// A plain "Ad" placeholder.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MediaView extends TextView {
    public MediaView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x3B, 0x59, 0x98));
    }

    /**
     * Shows nothing here; the SDK's MediaView renders the ad's image or video.
     */
    public void setNativeAd(NativeAd ad) {
    }

    public void setListener(MediaViewListener listener) {
    }

    public void destroy() {
    }
}
