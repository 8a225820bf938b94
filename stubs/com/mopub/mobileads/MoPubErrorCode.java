// Stand-in for com.mopub.mobileads.MoPubErrorCode of the MoPub SDK, not served by Maven Central.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only NO_FILL exists here, while MoPub's enum has many more codes.
     */
    NO_FILL
}
