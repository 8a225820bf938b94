package io.display.sdk.ads.formats;

/**
 * MRAID Ad event listener.
 */
public interface MraidListener {
}
