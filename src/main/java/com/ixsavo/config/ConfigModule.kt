/*
 * Defines the rate rule set: the base filtering merges each rule array into one object, and that
 * object's "real", "fake" and "star" keys set RateConfig's fields.
 */
package com.ixsavo.config

import org.json.JSONArray
import org.json.JSONObject

class ConfigModule : AbstractRuleSet<ConfigModule.RateConfig>() {

    class RateConfig : AbstractRuleSet.RuleConfig() {
        var isEnabled = true
        var inRegion = true
        var starThreshold = 4

        override fun mergeRules(normalRules: JSONArray): JSONObject {
            val json = super.mergeRules(normalRules)
            // Only the value 1 counts as true, and missing keys keep the defaults true, true and
            // 4, so merged {"real":0,"star":3} gives false, true, 3.
            this.isEnabled = 1 == json.optInt("real", 1)
            this.inRegion = 1 == json.optInt("fake", 1)
            this.starThreshold = json.optInt("star", 4)
            return json
        }

        companion object {
            fun fromJson(normalRules: JSONArray): RateConfig {
                val config = RateConfig()
                config.mergeRules(normalRules)
                return config
            }
        }
    }

    public override fun parseRule(jsonArray: JSONArray): RateConfig {
        return RateConfig.fromJson(jsonArray)
    }
}
