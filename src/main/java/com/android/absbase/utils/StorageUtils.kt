/*
 * Caches the external-storage state and builds app-specific directories on external storage.
 * isExternalStorageMounted reads the state once and reuses it until setCachedState replaces it,
 * which the broadcast receiver does on each intent. getCacheDir depends on that check, then on
 * AppDataDirs creating Android/data/<package>/files/cache, and then adds the requested
 * subdirectory.
 */
package com.android.absbase.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Environment
import java.io.File
import java.io.IOException

object StorageUtils {

    private const val BUFFER_SIZE = 4 * 1024

    @Volatile
    private var cachedState: String? = null

    private val callback: StorageMarker = object: StorageMarker{}

    private val lock = Any()

    private val storageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setCachedState(Environment.getExternalStorageState())
        }
    }

    @JvmStatic
    fun isExternalStorageMounted(): Boolean {
        // The volatile field is read once into a local, so a concurrent setCachedState cannot
        // change the value between the null check and the comparison.
        var external = cachedState
        if (external == null) {
            external = Environment.getExternalStorageState()
            cachedState = external
        }
        return Environment.MEDIA_MOUNTED == external
    }

    object AppDataDirs {

        private val className = AppDataDirs::class.java.name

        private var packageSuffix = ""

        private val externalDataRoot = File(File(Environment.getExternalStorageDirectory(), "Android"), "data")

        @Suppress("DEPRECATION")
        fun getExternalFilesDir(context: Context, child: String?): File? {
            // The path is built by hand under the external storage root. packageSuffix is empty
            // here, so the folder is named after the package. The whole method holds the
            // AppDataDirs class lock.
            synchronized(AppDataDirs::class.java) {
                val realPackageName = context.packageName + packageSuffix
                var result: File? = null
                val packageFolder = File(externalDataRoot, realPackageName)
                val filesDir = File(packageFolder, "files")
                if (!filesDir.exists()) {
                    // Only when the files folder is missing, an empty .nomedia marker is created
                    // in Android/data itself. A failure to create the marker is ignored, but a
                    // failure to create the folder returns null.
                    try {
                        val nomediaFile = File(externalDataRoot, ".nomedia")
                        nomediaFile.createNewFile()
                    } catch (e: IOException) {
                    }
                    if (!filesDir.mkdirs()) {
                        return null
                    }
                }
                if (result == null) {
                    result = filesDir
                }
                result = File(result, child)
                if (!result.exists()) {
                    if (!result.mkdirs()) {
                        StringBuilder("Unable to create external media directory ").append(result)
                        return null
                    }
                }
                return result
            }
        }
    }

    fun setCachedState(state: String?) {
        cachedState = state
    }

    @Suppress("unused")
    private fun deleteFile(file: File?) {
        deleteRecursive(file, false)
    }

    @Suppress("SameParameterValue")
    private fun deleteRecursive(file: File?, contentsOnly: Boolean) {
        // Files are deleted directly. A directory has its children removed first, then is deleted
        // itself unless contentsOnly is set. Because the flag is passed down, true keeps every
        // subdirectory and removes only files. A null listFiles leaves the directory untouched.
        if (file != null && file.exists()) {
            if (file.isFile) {
                file.delete()
            } else {
                val files = file.listFiles()
                if (files != null) {
                    for (child in files) {
                        deleteRecursive(child, contentsOnly)
                    }
                    if (!contentsOnly) {
                        file.delete()
                    }
                }
            }
        }
    }

    fun getCacheDir(context: Context, name: String): String? {
        // Returns null when storage is not mounted or the files folder cannot be made. An empty
        // name returns the cache root, .../files/cache, and "img" returns .../files/cache/img.
        var rootDir = if (isExternalStorageMounted()) {
            val file = AppDataDirs.getExternalFilesDir(context, "cache")
            file?.absolutePath
        } else {
            null
        }
        if (rootDir != null) {
            if (name.isEmpty()) {
                return rootDir
            }
            val result = File(rootDir + File.separator + name)
            if (!result.exists() || !result.isDirectory) {
                synchronized(lock) {
                    // A missing path also takes this branch, since isDirectory is false for it,
                    // and deleteFile finds nothing to remove. A regular file with this name is
                    // deleted so the directory can take its place.
                    if (!result.isDirectory) {
                        deleteFile(result)
                        result.mkdirs()
                    } else if (!result.exists()) {
                        result.mkdirs()
                    }
                }
            }
            rootDir = result.absolutePath
        }
        return rootDir
    }

    @JvmStatic
    fun deleteRecursively(file: File?) {
        deleteRecursive(file, false)
    }

    interface StorageMarker
}
