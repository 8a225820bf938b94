// Stand-in for com.mopub.nativeads.NativeRendererHelper of the MoPub SDK, not served by Maven Central.
// The privacy icon is left empty (nothing is downloaded).
package com.mopub.nativeads;

import android.widget.ImageView;

public class NativeRendererHelper {
    public static void addPrivacyInformationIcon(ImageView view, String iconUrl, String clickThroughUrl) {
    }
}
