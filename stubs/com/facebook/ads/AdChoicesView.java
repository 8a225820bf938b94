// Stand-in for com.facebook.ads.AdChoicesView of the Facebook Audience Network SDK 4.x, not served by Maven Central.
// A plain "AdChoices" label for the native ad it is given.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(9);
    }
}
