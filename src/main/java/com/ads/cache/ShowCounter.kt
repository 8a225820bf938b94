/*
 * Counts shows per placement in the private "ad_show_counter" prefs, adding one each time
 * AdRequest reports a show. The singleton itself holds no state.
 */
package com.ads.cache

import android.content.Context
import com.android.absbase.AppContext

/**
 * Counts the shows of each placement (source, unit, index and sub id) in the "ad_show_counter"
 * prefs.
 */
class ShowCounter private constructor() {

    fun updateShowFrequency(index: Int, unitId: String, source: String, subId: String) {
        val prefs = AppContext.getContext().getSharedPreferences("ad_show_counter", Context.MODE_PRIVATE)
        // Example: source "home", unit "u1", index 2 and sub id "" give the key "home_u1_2_". The
        // first show stores 1.
        val key = source + "_" + unitId + "_" + index + "_" + subId
        // apply updates the in-memory prefs at once and writes them to disk in the background.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
    }

    companion object {
        private val instance = ShowCounter()

        @JvmStatic
        fun getInstance(): ShowCounter = instance
    }
}
