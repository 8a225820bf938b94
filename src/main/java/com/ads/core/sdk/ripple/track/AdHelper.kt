/*
 * Saves the referrer into the default PrefStore under one fixed key. Each call overwrites the
 * previous value.
 */
package com.ads.core.sdk.ripple.track

import com.android.absbase.utils.PrefStore

/**
 * Keeps the raw install referrer for ad attribution.
 */
object AdHelper {
    private const val KEY_REFERRER = "ad_install_referrer"

    @JvmStatic
    fun record(referrer: String) {
        PrefStore.getStore(PrefStore.getDefaultSpName()).putString(KEY_REFERRER, referrer)
    }
}
