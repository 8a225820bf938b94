// Stand-in for com.mopub.nativeads.NativeErrorCode of the MoPub SDK, not served by Maven Central.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
