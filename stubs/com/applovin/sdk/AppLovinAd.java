// Stand-in for com.applovin.sdk.AppLovinAd of the AppLovin SDK, not served by Maven Central.
package com.applovin.sdk;

/**
 * Declares none of the real interface's getters, such as getSize.
 */
public interface AppLovinAd {
}
