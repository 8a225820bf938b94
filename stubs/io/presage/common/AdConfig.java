// Stand-in for io.presage.common.AdConfig of the Presage (Ogury) SDK, not served by Maven Central.
package io.presage.common;

public class AdConfig {
    public final String adUnitId;

    public AdConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
