// Stand-in for com.facebook.ads.AdSize of the Facebook Audience Network SDK 4.x, not served by Maven Central.
package com.facebook.ads;

public class AdSize {
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

    /**
     * Ignores both values, unlike the real class.
     */
    public AdSize(int width, int height) {
    }
}
