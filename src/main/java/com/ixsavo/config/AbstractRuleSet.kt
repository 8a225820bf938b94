/*
 * Turns JSON configuration text into typed rule sets. RuleFactory parses the text, creates the
 * requested AbstractRuleSet subclass through its no-argument constructor and calls parseFrom.
 * parseFrom hands each inner array of "rules" to the subclass's parseRule. A RuleConfig usually
 * builds itself with mergeRules, which keeps only the objects whose "zc" and "utype" filters
 * accept this install and overlays them into one object. Parse failures are printed and become
 * null results or a false return instead of exceptions.
 */
package com.ixsavo.config

import android.text.TextUtils
import com.bumi.ads.core.InstallTracker
import com.M.M.feedback.AppIdentity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class AbstractRuleSet<TConfig : AbstractRuleSet.RuleConfig> {
    companion object {
        val RULE_FACTORY =
            RuleFactory()
    }

    private var id = 0
    /**
     * Stays null until parseFrom finds a non-empty "rules" array; each entry is the parsed form of
     * one inner array.
     */
    var rules: ArrayList<TConfig>? = null
    override fun toString(): String {
        return "id:$id"
    }

    /**
     * Also returns true when "rules" is missing or empty, and rules is then left as it was. A
     * non-array element throws JSONException, which returns false without assigning the partly
     * built list.
     */
    fun parseFrom(id: Int, json: JSONObject): Boolean {
        this.id = id
        return try {
            val root = json.optJSONArray("rules")
            if (root != null) {
                val size = root.length()
                if (size > 0) {
                    val rules = ArrayList<TConfig>(size)
                    var rule: JSONArray?
                    for (i in 0 until size) {
                        rule = root.getJSONArray(i)
                        if (rule != null) {
                            rules.add(parseRule(rule))
                        }
                    }
                    this.rules = rules
                }
            }
            true
        } catch (e: JSONException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 每组规则定义，并可以扩展定义属性
     */
    protected abstract fun parseRule(jsonArray: JSONArray): TConfig

    abstract class RuleConfig {
        private var zcTags = arrayOf<String>()
        private var userType = -1

        companion object {
            @JvmStatic
            protected fun splitTags(valueStr: String): Array<String> {
                var valueStr = valueStr
                valueStr = valueStr.trim { it <= ' ' }
                return valueStr.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            }
        }

        /**
         * A missing "zc" passes. Otherwise tags are checked in order: a "~" tag equal to the
         * AppIdentity identifier rejects and stops, any other "~" tag accepts, and a plain tag
         * equal to the identifier accepts and stops. With zc "~a, b", identifier "a" fails and "c"
         * passes. A passing object then stays accepted for utype -1, needs InstallTracker's
         * isEnabled true for 0 and false for 1, and is rejected for any other number. A missing
         * utype reads -2 and skips this step.
         */
        private fun matchesFilter(json: JSONObject): Boolean {
            var result = false
            //no zc field
            val zc = json.optString("zc", null)
            userType = json.optInt("utype", -2)
            if (zc == null) {
                result = true
            } else {
                zcTags = splitTags(zc)
                val zcTag = AppIdentity.getIdentifier()
                for (tag in zcTags) {
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.startsWith("~")) {
                            val excludedTag = tag.substring(1)
                            if (excludedTag == zcTag) {
                                result = false
                                break
                            }
                            result = true
                        } else {
                            if (tag == zcTag) {
                                result = true
                                break
                            }
                        }
                    }
                }
            }

            // filter by user type
            if (userType != -2 && result) {
                val isOrganic = InstallTracker.instance.isEnabled
                result =
                    userType == -1 || (isOrganic == true && userType == 0) || (isOrganic == false && userType == 1)
            }

            return result
        }

        /**
         * Element 0 becomes the base only if it passes the filter, so its own keys are changed in
         * place; otherwise the base is an empty object. Each later passing object writes its keys
         * into the base, so later objects win. For [{"star":3},{"star":5,"utype":1}] with
         * isEnabled true, the second object fails and star stays 3.
         */
        protected open fun mergeRules(normalRules: JSONArray): JSONObject {
            var json = JSONObject()
            var preJson = JSONObject()

            if (normalRules.length() > 0) {
                val first = normalRules.optJSONObject(0)
                if (matchesFilter(first)) {
                    preJson = first
                }
            }

            // skip first data set
            for (i in 1 until normalRules.length()) {
                json = normalRules.optJSONObject(i)
                if (!matchesFilter(json)) {
                    continue
                }
                val keys = json.keys()
                var key: String
                while (keys.hasNext()) {
                    key = keys.next()
                    try {
                        preJson.put(key, json.opt(key))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            return preJson
        }

        /**
         * Walks the runtime class and its superclasses up to Any, appending name:value for each
         * declared field and skipping fields whose read throws.
         */
        override fun toString(): String {
            val sb = StringBuffer()
            var base: Class<*>? = javaClass
            do {
                for (f in base!!.declaredFields) {
                    try {
                        sb.append(String.format("%s:%s,", f.name, f[this]))
                    } catch (e: Exception) {
                    }
                }
                base = base.superclass
            } while (base != null && base != Any::class.java)
            return sb.toString()
        }
    }

    class RuleFactory {
        /**
         * Returns null when configContent is not valid JSON or clazz is null.
         */
        fun <T : AbstractRuleSet<*>?> createFromJson(
            id: Int,
            configContent: String,
            clazz: Class<T>?
        ): T? {
            var rule: T? = null
            var jsonFile: JSONObject? = null
            try {
                jsonFile = JSONObject(configContent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (jsonFile != null) {
                rule = RULE_FACTORY.instantiateRule(id, jsonFile, clazz)
            }
            return rule
        }

        /**
         * The instance is returned even when parseFrom reports false; only instantiation failures
         * give null.
         */
        private fun <T : AbstractRuleSet<*>?> instantiateRule(
            id: Int,
            json: JSONObject,
            clazz: Class<T>?
        ): T? {
            var result: T? = null
            if (clazz != null) {
                try {
                    result = clazz.newInstance()
                    result!!.parseFrom(id, json)
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
            return result
        }
    }
}
