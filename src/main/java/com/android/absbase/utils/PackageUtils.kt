/*
 * Wraps PackageManager lookups and activity launches, turning failures into defaults instead of
 * exceptions. When the package is unknown, lookups return null, an empty string, "0.0" or 0. The
 * launch helpers add task flags and drop start errors. getAppLabel builds on getPackageInfo, and
 * openInStore starts activities through AppContext rather than a passed-in context.
 */
package com.android.absbase.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.android.absbase.AppContext
import java.io.File
import java.io.FilenameFilter
import java.util.regex.Pattern

object PackageUtils {

    private var packageNames: Set<String> = emptySet()
    private val numericNameFilter = object : FilenameFilter {
        private val pattern = Pattern.compile("^[0-9]+$")

        override fun accept(dir: File, filename: String): Boolean {

            return pattern.matcher(filename).matches()
        }
    }
    private const val SMALL_LIMIT = 10000
    private const val LARGE_LIMIT = 100000

    /**
     * Method to get PackageInfo object. Does not throw exceptions.
     *
     * @param packageName name of the package
     * @return PackageInfo or null if there is no package with given name loaded
     */
    fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        // Any exception, not just NameNotFoundException, is printed and turns into null. Flags 0
        // requests no extra package data.
        var foundInfo: PackageInfo? = null
        try {
            foundInfo = context.packageManager.getPackageInfo(packageName.toString(), 0)
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return foundInfo;
    }

    /**
     * Method to get application name. Will return an empty string instead null.
     *
     * @return the value of the label provided in AndroidManifest. Or empty string if a null label was given.
     */
    fun getAppLabel(context: Context, packageName: String): String {
        // If any step is missing (the package, its application info or its label), the method
        // falls through to the empty string.
        val foundInfo = getPackageInfo(context, packageName)
        if (foundInfo != null) {
            val appInfo = foundInfo.applicationInfo
            if (appInfo != null) {
                val appName = appInfo.loadLabel(context.packageManager)?.toString()
                if (appName != null) {
                    return appName
                }
            }
        }
        return ""
    }


    @Suppress("unused")
    fun launchApp(context: Context, packageName: String) {
        try {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            // getLaunchIntentForPackage returns null for a package with no launcher activity, and
            // then nothing is started. NEW_TASK is needed because the context may not be an
            // Activity.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                context.startActivity(launchIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Method to get a map of installed applications keyed by package name.
     */
    fun getInstalledApps(context: Context): Map<String, ApplicationInfo> {
        val packageManager = context.packageManager
        var result: MutableMap<String, ApplicationInfo> = HashMap()
        try {
            // toMap writes into result in place, so a failure while listing returns the map as
            // filled so far, which is normally empty. A repeated package name keeps its last
            // ApplicationInfo.
            val installedApps = packageManager.getInstalledApplications(0)
            installedApps
                    .map { it.packageName to it }
                    .toMap(result)
        } catch (ignored: Exception) {
        } catch (ignored: OutOfMemoryError) {
        }

        return result
    }

    @Suppress("unused")
    fun getPackageVersionName(context: Context, packageName: String?): String {
        // A null name and an unknown package both return "0.0". Other exceptions propagate.
        if (packageName == null) {
            return "0.0"
        }
        val packageManager = context.packageManager
        try {
            return packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            return "0.0"
        }
    }

    @Suppress("unused")
    fun getVersionName(context: Context): String {
        try {
            // Looks up the calling app's own package. If that lookup fails, the empty string is
            // returned.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    @Suppress("unused")
    fun getVersionCode(context: Context): Int {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            // Same lookup as getVersionName; a failed lookup returns 0.
            return packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    @Suppress("unused")
    fun openInStore(packageName: String) {
        val intent = Intent()
        try {
            // The method first tries the market URI, restricted to the com.android.vending
            // package. If no activity handles it, the same listing opens as an https URL in
            // whatever app can show it. SecurityException at either step, and
            // ActivityNotFoundException from the fallback, are ignored.
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("market://details?id=" + packageName)
            intent.setPackage("com.android.vending")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppContext.getContext().startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            val webIntent = Intent()
            webIntent.action = Intent.ACTION_VIEW
            val montageUrl = "https://play.google.com/store/apps/details?id=$packageName"
            webIntent.data = Uri.parse(montageUrl)
            webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                AppContext.getContext().startActivity(webIntent)
            } catch (ignored: ActivityNotFoundException) {
            } catch (ignored: SecurityException) {
            }
        } catch (ignored: SecurityException) {
        }
    }

    @Suppress("DEPRECATION")
    fun openUri(context: Context, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Before API 21 the intent is flagged to clear when its task resets. From API 21 on, it
        // opens as a new document. Any start failure, including a missing handler, is swallowed.
        if (Build.VERSION.SDK_INT < 21) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        }
        try {
            context.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }
}
