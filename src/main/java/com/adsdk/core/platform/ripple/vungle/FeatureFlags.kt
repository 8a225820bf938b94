/*
 * isEnabled returns a constant, so every caller takes the disabled path.
 */
package com.adsdk.core.platform.ripple.vungle

/** Vungle is not supported in this build (VungleAd fails every load), so its features are off. */
object FeatureFlags {
    fun isEnabled(): Boolean = false
}
