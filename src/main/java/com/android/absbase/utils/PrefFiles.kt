/*
 * Opens private shared preferences whose file name joins the package name, a scope and a
 * cleaned-up key.
 */
package com.android.absbase.utils

import android.content.Context
import android.content.SharedPreferences
import java.io.File

object PrefFiles {

    private var globalScope: String = "global"
    private var defaultKey: String = "preference"

    private const val CACHE_DIR = "cache"

    @JvmStatic
    fun getPreferences(context: Context, key: String): SharedPreferences {
        // An empty key falls back to "preference", and path separators become "%2F", so the key
        // "a/b" is stored as "a%2Fb".
        val useKey = if (key.isEmpty()) defaultKey else key
        val fileKey = useKey.replace(Regex(File.separator), "%2F")
        val scope = if (0L == 0L) globalScope else HashUtils.md5("${0L}")
        return context.getSharedPreferences(context.packageName + "_" + scope + "_" + fileKey,
                Context.MODE_PRIVATE)
    }

}
