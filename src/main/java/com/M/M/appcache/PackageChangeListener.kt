/*
 * Forwards package install and removal callbacks to InstalledAppCache, which adds, updates or
 * drops the matching cached entry.
 */
package com.M.M.appcache

import com.android.absbase.receiver.InstalledReceiver

class PackageChangeListener : InstalledReceiver.PackageListener {
    override fun onPackageAdded(packageName: String) {
        InstalledAppCache.updatePackage(packageName, false)
    }

    override fun onPackageRemoved(packageName: String) {
        InstalledAppCache.updatePackage(packageName, true)
    }
}
