/*
 * Drives InstalledAppCache through Robolectric's package manager. One test installs and removes a
 * package and sends the matching broadcasts; the other runs CacheRefreshJob and waits for its
 * scan. install registers a PackageInfo that can declare SuggestActivity and carry ApplicationInfo
 * flags. cached reads the private static entriesByPackage TreeMap by reflection to see which
 * packages the cache holds.
 */
package com.M.M.appcache

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import com.android.absbase.ui.activity.SuggestActivity
import java.util.TreeMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstalledAppCacheTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun installingAndRemovingAPackageUpdatesTheCache() {
        // the app's start listens to the package broadcasts
        install("com.example.sibling", withSuggestScreen = true)
        // broadcast drains the main looper after sending, so the receiver has run before the
        // assertion.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.sibling")
        assertTrue("com.example.sibling" in cached())

        shadowOf(app.packageManager).deletePackage("com.example.sibling")
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.sibling")
        assertFalse("com.example.sibling" in cached())
    }

    @Test
    fun refreshJobScansAppsThatDeclareTheSuggestScreen() {
        install("com.example.scanned", withSuggestScreen = true)
        install("com.example.plain", withSuggestScreen = false)
        install("com.example.system", withSuggestScreen = true, flags = ApplicationInfo.FLAG_SYSTEM)
        // Zeroing the scan time makes the job due and gives the wait loop below a value to watch.
        InstalledAppCache.lastScanTime = 0L

        val job = CacheRefreshJob()
        assertTrue(job.shouldRun())
        job.run()
        val deadline = System.currentTimeMillis() + 10000
        // Waits until the scan sets a nonzero lastScanTime, for at most 10 s.
        while (InstalledAppCache.lastScanTime == 0L && System.currentTimeMillis() < deadline) Thread.sleep(20)

        // Only the non-system package that declares the suggest screen is expected in the cache:
        // plain lacks the activity, and system carries FLAG_SYSTEM.
        assertEquals(listOf(true, false, false), listOf("com.example.scanned", "com.example.plain", "com.example.system").map { it in cached() })
        // Once the scan has stamped lastScanTime, the job is no longer due.
        assertFalse(job.shouldRun())
    }

    private fun broadcast(action: String, pkg: String) {
        // The package name travels as a "package:" URI in the intent's data.
        app.sendBroadcast(Intent(action, Uri.parse("package:$pkg")))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun install(pkg: String, withSuggestScreen: Boolean, flags: Int = 0) {
        val appInfo = ApplicationInfo().apply {
            packageName = pkg
            this.flags = flags
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = appInfo
            firstInstallTime = 1000L
            if (withSuggestScreen) {
                activities = arrayOf(ActivityInfo().apply {
                    packageName = pkg
                    // Naming this activity in the package's activities is what separates scanned
                    // from plain.
                    name = SuggestActivity::class.java.name
                    applicationInfo = appInfo
                })
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun cached(): Set<String> = (InstalledAppCache::class.java.getDeclaredField("entriesByPackage")
        .apply { isAccessible = true }.get(null) as TreeMap<String, *>).keys
}
