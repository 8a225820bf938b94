/*
 * Value holder identifying a plugin by package name, type, optional config path and APK path.
 * equals and hashCode both use all four fields, so two instances match only when every field
 * matches, and two nulls count as equal.
 */
package com.evdarix.deskclock.plugin

class PluginInfo(
        val packageName: String,
        val type: PluginType,
        val configPath: String?) {
    val apkPath: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is PluginInfo) {
            return (packageName == other.packageName
                    && type == other.type
                    && apkPath == other.apkPath
                    && configPath == other.configPath)
        }
        return false
    }

    override fun hashCode(): Int {
        var result: Int
        result = packageName.hashCode()
        // Each field is folded in with the usual multiply-by-31 step. A null field adds 0, which
        // keeps the hash consistent with equals.
        result = 31 * result + type.hashCode()
        result = 31 * result + (apkPath?.hashCode() ?: 0)
        result = 31 * result + (configPath?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PluginInfo(packageName=$packageName, type=$type, apkPath=$apkPath, configPath=$configPath)"
    }
}
