/*
 * Keeps an in-memory map of installed non-system apps that declare a SuggestActivity component,
 * plus the package with the earliest first-install time among them and this app. Full scans run on
 * a background thread through InstalledAppScanner, which passes every installed app through
 * createEntry and putEntry and then stamps lastScanTime. Single-package changes arrive through
 * updatePackage. putEntry and removeEntry are synchronized on the object, so map changes from the
 * scanner thread and from package callbacks run one at a time. Both end by recomputing the oldest
 * pair, and removal clears that pair first so the value can rise again.
 */
package com.M.M.appcache

import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import com.android.absbase.AppContext
import com.android.absbase.ui.activity.SuggestActivity
import com.android.absbase.utils.concurrent.TaskExecutor
import com.bumi.ads.core.InstallTracker
import java.util.Comparator
import java.util.TreeMap

object InstalledAppCache {
    /**
     * Keyed and sorted by package name, so there is at most one entry per package; a repeated put
     * overwrites the stored object's fields.
     */
    private val entriesByPackage: TreeMap<String, AppEntry> = TreeMap<String, AppEntry>()
    private var oldestPackage: String? = null
    /**
     * 0 means not yet computed, and recomputeOldest then reseeds the pair from this app's own
     * install time.
     */
    private var oldestInstallTime: Long = 0L
    @JvmStatic
    var lastScanTime: Long = 0L

    /**
     * Reads this app's own first-install time, falling back to InstallTracker's stored value if
     * the package lookup throws.
     */
    private fun queryFirstInstallTime(): Long {
        return try {
            val info = AppContext.getContext().packageManager.getPackageInfo(AppContext.packageName, 0)
            info.firstInstallTime
        } catch (e: Exception) {
            InstallTracker.instance.firstInstallTime
        }
    }

    @JvmStatic
    fun init() {
        // Called after every full scan; intentionally empty.
    }

    @JvmStatic
    fun refresh() {
        scheduleScan()
    }

    @JvmStatic
    internal fun createEntry(info: ApplicationInfo?): AppEntry? {
        if (info == null) return null
        // Drops any app with the FLAG_SYSTEM bit set.
        if ((info.flags and ApplicationInfo.FLAG_SYSTEM) > 0) return null
        val pkg = info.packageName
        if (TextUtils.isEmpty(pkg)) return null
        val pm = AppContext.getContext().packageManager ?: return null

        // An app qualifies only if it declares an activity whose class name equals
        // SuggestActivity's; a missing component throws NameNotFoundException and the next
        // candidate is tried.
        val candidates = arrayOf(SuggestActivity::class.java.getName())
        var hasActivity = false
        for (suggestion in candidates) {
            try {
                if (pm.getActivityInfo(ComponentName(pkg, suggestion), 0) != null) {
                    hasActivity = true
                    break
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // not present; try next
            } catch (e: RuntimeException) {
                // ignore and try next
            }
        }
        if (!hasActivity) return null

        return try {
            val entry = AppEntry()
            val pi = pm.getPackageInfo(pkg, 0)
            entry.packageName = pkg
            // The label is always empty here, and putEntry copies it over any earlier label.
            entry.label = ""
            entry.firstInstallTime = pi.firstInstallTime
            entry.lastUpdateTime = pi.lastUpdateTime
            entry.versionCode = pi.versionCode
            entry
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: RuntimeException) {
            null
        } catch (e: Exception) {
            null
        }
    }

    @Synchronized
    internal fun putEntry(entry: AppEntry?) {
        if (entry == null) return
        // An existing entry is overwritten field by field rather than replaced in the map.
        if (entriesByPackage.containsKey(entry.packageName)) {
            val old = entriesByPackage[entry.packageName]
            if (old != null && TextUtils.equals(old.packageName, entry.packageName)) {
                old.label = entry.label
                old.versionCode = entry.versionCode
                old.firstInstallTime = entry.firstInstallTime
                old.lastUpdateTime = entry.lastUpdateTime
            }
        } else {
            entriesByPackage[entry.packageName] = entry
        }
        recomputeOldest()
    }

    /**
     * Tracks the earliest first-install time among this app and the cached entries.
     */
    private fun recomputeOldest() {
        // Example: this app was installed at 1000 and the entries at 1500 and 800. The seed is
        // 1000, then the loop lowers it to 800 and takes that entry's package. Between resets the
        // value only moves down.
        if (oldestInstallTime == 0L) {
            oldestPackage = AppContext.packageName
            oldestInstallTime = queryFirstInstallTime()
        }
        for (e in entriesByPackage.values) {
            if (oldestInstallTime > e.firstInstallTime) {
                oldestInstallTime = e.firstInstallTime
                oldestPackage = e.packageName
            }
        }
    }

    @Synchronized
    private fun removeEntry(packageName: String) {
        if (TextUtils.isEmpty(packageName)) return
        if (entriesByPackage.containsKey(packageName)) {
            entriesByPackage.remove(packageName)
            // Reset so recomputeOldest derives the oldest entry again from scratch.
            oldestInstallTime = 0L
            oldestPackage = null
            recomputeOldest()
        }
    }

    fun updatePackage(packageName: String, removed: Boolean) {
        if (TextUtils.isEmpty(packageName)) return
        if (removed) {
            removeEntry(packageName)
        } else {
            val pm = AppContext.getContext().packageManager ?: return
            try {
                // Any lookup failure leaves the cache unchanged, and a null from createEntry is
                // ignored by putEntry.
                val info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                putEntry(createEntry(info))
            } catch (e: PackageManager.NameNotFoundException) {
                // swallow
            } catch (e: RuntimeException) {
                // swallow
            } catch (e: Exception) {
                // swallow
            }
        }
    }

    @JvmStatic
    fun scheduleScan() {
        // This only queues the scan; lastScanTime changes when InstalledAppScanner finishes.
        TaskExecutor.runInBackground(InstalledAppScanner)
    }

    class AppEntry : Comparator<AppEntry> {
        var packageName: String = ""
        var label: String = ""
        var versionCode: Int = 0
        var firstInstallTime: Long = 0
        var lastUpdateTime: Long = 0

        /**
         * Orders entries by ascending first-install time and ignores the receiver: times 5 and 9
         * give -1, and equal times give 0.
         */
        override fun compare(o1: AppEntry, o2: AppEntry): Int {
            val a = o1.firstInstallTime
            val b = o2.firstInstallTime
            return if (a < b) -1 else if (a == b) 0 else 1
        }
    }
}
