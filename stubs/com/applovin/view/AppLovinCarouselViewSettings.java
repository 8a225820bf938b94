// Stand-in for com.applovin.view.AppLovinCarouselViewSettings of the AppLovin SDK, not served by Maven Central.
package com.applovin.view;

public class AppLovinCarouselViewSettings {
    public static boolean USE_VIDEO_SCREENSHOTS_AS_IMAGES = true;
}
