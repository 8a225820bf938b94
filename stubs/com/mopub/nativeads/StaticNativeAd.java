// Stand-in for com.mopub.nativeads.StaticNativeAd of the MoPub SDK, not served by Maven Central.
// A placeholder: fixed texts, no image urls.
package com.mopub.nativeads;

public class StaticNativeAd extends BaseNativeAd {
    public String getMainImageUrl() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getText() {
        return "Ad";
    }

    public String getTitle() {
        return "Ad";
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return null;
    }
}
