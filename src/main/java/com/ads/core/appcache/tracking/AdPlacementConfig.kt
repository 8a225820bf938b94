/*
 * Parses the waterfall JSON on every call to loadFromLocal. The string in prefs comes first, and
 * the shipped raw resource is the fallback. Malformed JSON yields an empty config, so every unit
 * then has no entries. requestIfStale turns one unit's array into AdPriority objects in array
 * order, and AdRequest uses them as its loader's queue.
 */
package com.ads.core.appcache.tracking

import android.content.Context
import com.all.`in`.one.R
import com.android.absbase.AppContext
import org.json.JSONObject

/**
 * The waterfall of each ad unit: for a unit id ("ad5", "ad6", ...) the adapters' type ids and their
 * network unit ids, in priority order. It is kept locally as a JSON object
 * {"ad6": [{"id": 21, "uid": "..."}, ...]} under the key "config" of the "ad_placement" prefs; until one is
 * stored there, the waterfall shipped in res/raw/ad_placement.json.
 */
class AdPlacementConfig private constructor(private val units: JSONObject) {

    class AdPriority(id: Int, uid: String?) : AdUnit(id, uid)

    /**
     * The entries of unitId, or null when the unit has none.
     */
    fun requestIfStale(unitId: String): Iterable<AdPriority>? {
        /**
         * Returns null both when the key is missing and when its value is not an array.
         */
        val array = units.optJSONArray(unitId) ?: return null
        /**
         * Elements that are not objects are skipped, a missing id becomes 0 and a missing uid
         * becomes "". Example: [{"id":21},7] yields one entry with id 21 and uid "".
         */
        return (0 until array.length()).mapNotNull { i ->
            array.optJSONObject(i)?.let { AdPriority(it.optInt("id"), it.optString("uid", "")) }
        }
    }

    companion object {
        const val PREFS = "ad_placement"
        const val KEY = "config"

        /** The shipped waterfall, read once: every request that finds no stored config falls back to it. */
        private val shipped: String by lazy {
            // lazy is synchronized by default, so concurrent first calls read the resource only
            // once. If the read throws, the exception reaches loadFromLocal.
            AppContext.getContext().resources.openRawResource(R.raw.ad_placement).bufferedReader().use { it.readText() }
        }

        @JvmStatic
        fun loadFromLocal(): AdPlacementConfig {
            val json = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY, null) ?: shipped
            return AdPlacementConfig(
                try {
                    JSONObject(json)
                } catch (e: Exception) {
                    JSONObject()
                }
            )
        }
    }
}
