/*
 * Keeps the latest remote configuration stored under id 8 and parses it into a payload.
 * Construction registers the instance as the manager's listener for that id, and each update
 * replaces cachedConfig. Loader.ensureInstance creates the single companion instance on first
 * call. ConfigFetcher turns the JSON array into a ConfigPayload with an interval, package names
 * and numeric ad ids.
 */
package com.sellemex.regiontime

import android.text.TextUtils
import com.ixsavo.config.RemoteConfigManager
import com.ixsavo.config.AbstractRuleSet
import org.json.JSONArray
import org.json.JSONObject

/**
 * 远程配置中心
 */
class RemoteConfig private constructor() : RemoteConfigManager.ConfigListener {

    /**
     * Id 8 is marked pending and this object becomes its listener, so creating a second instance
     * would replace the first as the listener.
     */
    init {
        RemoteConfigManager.getInstance().addPendingIds(8)
        RemoteConfigManager.getInstance().listeners[8] = this
    }

    private var cachedConfig: ConfigFetcher.ConfigPayload? = null

    /**
     * Synchronized so a concurrent update cannot interleave with another replacement of
     * cachedConfig.
     */
    @Synchronized
    override fun onConfigUpdated() {
        cachedConfig = RemoteConfigManager.getInstance().getConfig(8, ConfigFetcher::class.java)
    }

    class Loader {

        /**
         * Locks on this Loader, so calls made through the shared companion loader create at most
         * one RemoteConfig.
         */
        @Synchronized
        fun ensureInstance() {
            if (instance == null) {
                instance = RemoteConfig()
            }
        }
    }

    class ConfigFetcher : AbstractRuleSet<ConfigFetcher.ConfigPayload>() {
        override fun parseRule(jsonArray: JSONArray): ConfigPayload {
            return ConfigPayload.parser.parse(jsonArray)
        }

        class ConfigPayload : AbstractRuleSet.RuleConfig() {

            private var interval: Int = 0
            private var packageNames: Array<String>? = null
            private var adIds: MutableList<Int>? = null

            /**
             * interval defaults to 0 when absent. adIds is allocated only when sids yields tags;
             * empty and non-numeric tags are skipped, so the tags "12", "x" and "" give [12].
             */
            override fun mergeRules(array: JSONArray): JSONObject {
                val json = super.mergeRules(array)
                interval = json.optInt("interval", 0)

                val pns = json.optString("pns", "")
                val sids = json.optString("sids", "")
                packageNames = splitTags(pns)
                val idTags = splitTags(sids)

                if (idTags.isNotEmpty()) {
                    adIds = ArrayList(idTags.size)
                    idTags.filterNot { TextUtils.isEmpty(it) }.forEach {
                        it.toIntOrNull()?.run { adIds?.add(this) }
                    }
                }
                return json
            }

            class ConfigPayloadParser {
                /**
                 * Builds a fresh ConfigPayload on each call, so fields left unset by mergeRules
                 * keep their initial values, such as adIds staying null.
                 */
                fun parse(jsonArray: JSONArray): ConfigPayload {
                    val instance = ConfigPayload()
                    instance.mergeRules(jsonArray)
                    return instance
                }
            }

            companion object {
                val parser = ConfigPayloadParser()
            }
        }
    }

    companion object {

        val loader = Loader()

        var instance: RemoteConfig? = null
    }
}
