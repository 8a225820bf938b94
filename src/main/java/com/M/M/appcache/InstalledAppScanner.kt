package com.M.M.appcache

import android.content.pm.PackageManager
import com.android.absbase.AppContext

internal object InstalledAppScanner : Runnable {
    override fun run() {
        val packageManager = AppContext.getContext().packageManager
        // A failed query skips the per-app pass; the scan is still marked as done.
        val infos = try {
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        } catch (e: Exception) {
            null
        }
        if (infos != null) {
            for (info in infos) {
                // Adds or updates only; apps uninstalled since the last scan stay cached until a
                // removal event arrives.
                InstalledAppCache.putEntry(InstalledAppCache.createEntry(info))
            }
        }
        InstalledAppCache.init()
        // Stamped after the pass so the refresh job skips only once a scan has completed.
        InstalledAppCache.lastScanTime = System.currentTimeMillis()
    }
}
