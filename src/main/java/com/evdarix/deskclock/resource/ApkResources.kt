/*
 * Builds a Resources object for an APK file at runtime: reflection creates an AssetManager and
 * registers the path, then a Resources object is made that shares the caller's display metrics and
 * configuration.
 */
package com.evdarix.deskclock.resource

import android.content.Context
import android.content.res.Resources

object ApkResources {

    // Builds a Resources instance for an external APK through the hidden AssetManager.addAssetPath API.
    @JvmStatic
    fun createResourcesFromApk(context: Context, apkPath: String): Resources? {
        try {
            val parameters = arrayOf<Class<*>>(String::class.java)
            val assetManagerClazz = Class.forName("android.content.res.AssetManager")

            val assetManager = (assetManagerClazz.getConstructor().newInstance())
            val addAssetPath = assetManagerClazz.getDeclaredMethod("addAssetPath", *parameters)

            addAssetPath.invoke(assetManager, apkPath) as Int
            val resources = context.resources
            // The parameter types come from the arguments' runtime classes, and getConstructor
            // needs an exact public match for them.
            val param = arrayOf<Class<*>>(assetManager.javaClass, resources.displayMetrics.javaClass, resources.configuration.javaClass)
            return Resources::class.java.getConstructor(*param).newInstance(assetManager, resources.displayMetrics, resources.configuration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after a reflection or construction failure, so callers must handle null.
        return null
    }
}
