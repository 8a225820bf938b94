// Stand-in for com.facebook.ads.Ad of the Facebook Audience Network SDK 4.x, not served by Maven Central.
package com.facebook.ads;

/**
 * Lacks the real interface's members, such as loadAd and destroy.
 */
public interface Ad {
}
