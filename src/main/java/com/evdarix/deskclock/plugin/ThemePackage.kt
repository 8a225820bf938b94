/*
 * Parses theme config JSON with Gson and builds a ThemeResourceResolver for its theme section.
 */
package com.evdarix.deskclock.plugin

import com.google.gson.Gson

class ThemePackage private constructor(json: String?) {
    companion object {
        fun fromJson(jsonStr: String): ThemePackage {
            return ThemePackage(jsonStr)
        }
    }

    var config: ConfigBean

    var theme: ConfigBean.ThemeBean

    var resolver: ThemeResourceResolver

    init {
        val gson = Gson()
        config = gson.fromJson(json, ConfigBean::class.java)
        // Falls back to an empty ThemeBean when the config has no theme section.
        theme = config.theme ?: ConfigBean.ThemeBean()
        resolver = ThemeResourceResolver(theme)
    }

}
