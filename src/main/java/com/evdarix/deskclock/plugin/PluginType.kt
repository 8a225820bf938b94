/*
 * Names the three places a theme's plugin can be loaded from.
 */
package com.evdarix.deskclock.plugin

/**
 * Where a theme's config and art come from: the app's assets, a bundled theme APK or an installed one.
 */
enum class PluginType {
    THEME_BUILTIN_ASSETS,
    THEME_BUILTIN_APK,
    THEME_EXTERNAL
}
