/*
 * Periodic task that refreshes the installed-app cache: the scheduler is given a one-day interval,
 * and the job runs only when the last finished scan was on another calendar day.
 */
package com.M.M.appcache

import com.android.absbase.service.JobAssignmentService
import com.android.absbase.utils.DateUtils

class CacheRefreshJob : JobAssignmentService.JobAssignmentTask {
    override val interval: Long get() {
        // one day in milliseconds
        return 86400000L
    }

    override fun shouldRun(): Boolean {
        val now = System.currentTimeMillis()
        return !DateUtils.isSameDay(now, InstalledAppCache.lastScanTime)
    }

    override fun run() {
        InstalledAppCache.refresh()
    }
}
