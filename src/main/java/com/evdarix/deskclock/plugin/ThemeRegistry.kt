/*
 * Loads the built-in theme configs, keeps the loaded packages in insertion order, and tracks which
 * one is current. loadThemes, run directly or posted through DelayedTask, must run before any
 * lookup returns a theme. It reads each PluginInfo through loadTheme, records each success in
 * three parallel collections, then restores the saved selection from DeskclockSettings.
 * setCurrentPackage swaps the current package, theme and resolver together, posts an
 * ApplyThemeEvent to subscribers added via register, and persists the choice.
 */
package com.evdarix.deskclock.plugin

import android.content.res.Resources
import com.android.absbase.AppContext
import com.android.absbase.utils.DelayedTask
import com.android.absbase.utils.StreamUtils
import com.evdarix.deskclock.BuildConfig
import com.evdarix.deskclock.data.DeskclockSettings
import com.evdarix.deskclock.events.EventBusHelper
import com.evdarix.deskclock.resource.ApkResources

/**
 * 主题注册中心 - 管理所有主题包
 */
object ThemeRegistry {

    fun getCurrentResolver(): ThemeResourceResolver? {
        return currentResolver
    }

    fun getCurrentPackageName(): String? {
        return currentPackageName
    }

    fun getCurrentTheme(): ThemePackage? {
        return currentTheme
    }

    /**
     * The three current fields are reassigned together in both loadThemes and setCurrentPackage,
     * so currentResolver is the current theme's resolver or null.
     */
    private var currentPackageName: String? = null

    private var currentTheme: ThemePackage? = null

    private var currentResolver: ThemeResourceResolver? = null

    /**
     * 插件定义：包名 + 类型 + 路径
     */
    private val builtinThemes = arrayOf(
        *BuildConfig.THEME_DIRS.map { packageId ->
            PluginInfo(
                    "alarmclock.alarmclock.alarm.clock.plugin.theme.$packageId",
                    PluginType.THEME_BUILTIN_ASSETS,
                    "theme/$packageId/config.json"
            )
        }.toTypedArray(),

        // 添加default主题
        PluginInfo(
                "alarmclock.alarmclock.alarm.clock.plugin.theme.default",
                PluginType.THEME_BUILTIN_ASSETS,
                "config.json"
        )
    )

    /**
     * 默认主题包名
     */
    private val defaultPackage = builtinThemes[0].packageName

    /**
     * 已加载的主题包名
     */
    private val loadedPackageNames = ArrayList<String>()

    /**
     * Returns the backing list itself, so callers see entries added later.
     */
    fun getLoadedPackageNames(): List<String> = loadedPackageNames

    /**
     * 已加载的主题包
     */
    private val themes = LinkedHashMap<String, ThemePackage>()

    fun getThemes(): Map<String, ThemePackage> = themes

    /**
     * 已注册的主题信息
     */
    private val pluginInfoByPackage = LinkedHashMap<String, PluginInfo>()

    /**
     * 同步加载所有主题
     */
    fun loadThemes() {
        // A theme whose config fails to load is skipped and is left out of all three collections.
        for (info in builtinThemes) {
            val pkg = loadTheme(info)
            if (pkg != null) {
                loadedPackageNames.add(info.packageName)
                themes[info.packageName] = pkg
                pluginInfoByPackage[info.packageName] = info
            }
        }
        // 恢复用户选择的主题
        currentPackageName = DeskclockSettings.selectedThemePackage
        // An unset or empty saved choice falls back to the first built-in entry. That entry is the
        // first THEME_DIRS theme or, when that list is empty, the theme read from the root
        // config.json.
        if (currentPackageName.isNullOrEmpty()) {
            currentPackageName = defaultPackage
        }
        // A saved package that failed to load leaves currentTheme and currentResolver null.
        currentTheme = themes[currentPackageName!!]
        currentResolver = currentTheme?.resolver
    }

    /**
     * 异步加载
     */
    fun loadThemesAsync() {
        DelayedTask.post({ this@ThemeRegistry.loadThemes() })
    }

    fun isDefaultTheme(): Boolean {
        // Compares against the package name of the built-in entry that reads the root config.json,
        // not against defaultPackage.
        return currentResolver?.themePackageName == "alarmclock.alarmclock.alarm.clock.plugin.theme.default"
    }

    /**
     * 获取指定主题包的解析器
     */
    fun getResolver(packageName: String): ThemeResourceResolver? {
        return themes[packageName]?.resolver
    }

    /**
     * 设置当前主题包
     */
    fun setCurrentPackage(packageName: String) {
        currentPackageName = packageName
        // An unknown package name sets theme and resolver to null, but the event is still posted
        // and the name still saved.
        currentTheme = themes[packageName]
        currentResolver = currentTheme?.resolver

        EventBusHelper.post(ApplyThemeEvent(packageName))

        DeskclockSettings.selectedThemePackage = packageName
    }

    /**
     * 注册主题变更事件的订阅者
     */
    fun register(subscriber: Any) {
        EventBusHelper.register(subscriber)
    }

    /**
     * 取消注册
     */
    fun unregister(subscriber: Any) {
        EventBusHelper.unregister(subscriber)
    }

    /**
     * 内部加载单个主题
     */
    private fun loadTheme(pluginInfo: PluginInfo): ThemePackage? {
        var res: Resources? = null
        var configPath: String? = null

        val appContext = AppContext.getContext()

        // Asset themes read from the app's own Resources. Both APK types build Resources from
        // apkPath and read the root config.json from it.
        when (pluginInfo.type) {
            PluginType.THEME_BUILTIN_ASSETS -> {
                res = appContext.resources
                configPath = pluginInfo.configPath
            }
            PluginType.THEME_BUILTIN_APK -> {
                if (!pluginInfo.apkPath.isNullOrEmpty()) {
                    configPath = "config.json"
                    res = ApkResources.createResourcesFromApk(appContext, pluginInfo.apkPath!!)
                }
            }
            PluginType.THEME_EXTERNAL -> {
                if (!pluginInfo.apkPath.isNullOrEmpty()) {
                    configPath = "config.json"
                    res = ApkResources.createResourcesFromApk(appContext, pluginInfo.apkPath!!)
                }
            }
        }

        // An APK entry with no apkPath leaves res null, so nothing is loaded.
        if (res == null) {
            return null
        }

        return try {
            val configStream = res.assets.open(configPath!!)
            val configJson = String(StreamUtils.readAllBytes(configStream), Charsets.UTF_8)
            // Resources and package name are set after construction because loadResource refuses
            // to load without them.
            ThemePackage.fromJson(configJson).also {
                it.resolver.resources = res
                it.resolver.themePackageName = pluginInfo.packageName
            }
        } catch (e: Exception) {
            null
        }
    }
}
