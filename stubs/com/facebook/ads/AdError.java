// Stand-in for com.facebook.ads.AdError of the Facebook Audience Network SDK 4.x, not served by Maven Central.
package com.facebook.ads;

public class AdError {
    private final String message;

    /**
     * The code is dropped; the real class returns it from getErrorCode.
     */
    public AdError(int code, String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
