/*
 * Runs once per process start, after the base class's setup. It loads themes, attaches event
 * listeners and hands remote services their keys and clients. It then queues the periodic jobs and
 * starts the referrer and time monitoring.
 */
package com.evdarix.deskclock

import android.os.Build
import com.M.M.feedback.FeedbackHelper
import com.M.M.appcache.CacheRefreshJob
import com.M.M.appcache.IdDataRequester
import com.M.M.appcache.PackageChangeListener
import com.android.absbase.receiver.InstalledReceiver
import com.android.absbase.service.JobAssignmentService
import com.android.absbase.ui.BaseApplication
import com.bumi.ads.core.InstallTracker
import com.evdarix.deskclock.data.AppRoot
import com.evdarix.deskclock.events.EventLogger
import com.evdarix.deskclock.events.ShortcutReporter
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.ixsavo.config.RemoteConfigManager
import com.sellemex.regiontime.RemoteConfig
import com.sellemex.regiontime.TimeMonitor
import com.talmetec.Analytics
import com.veltelin.referrer.InstallReferrer

/**
 * The app's Application: the library base sets up AppContext, the job service and the
 * receivers; this starts the app's own parts that run from the start.
 */
class DeskClockApplication : BaseApplication() {

    override fun onCreate() {
        // Called first, so the base setup, such as AppContext, is in place before anything below
        // uses it.
        super.onCreate()
        // Themes are loaded before any activity can ask for one.
        ThemeRegistry.loadThemes()
        AppRoot.getInstance().eventModel.listeners.add(EventLogger(this))
        // Older releases get no ShortcutReporter, while EventLogger receives events on every
        // release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            AppRoot.getInstance().eventModel.listeners.add(ShortcutReporter(this))
        }
        Analytics.initialize(this, getString(R.string.flurry_api_key), false)
        // the ad networks' keys, where the ads layer reads them
        InstallTracker.instance.config.apply {
            ironSourceAppKey = getString(R.string.ironsource_app_key)
            presageAppKey = getString(R.string.presage_app_key)
            appLovinSdkKey = getString(R.string.applovin_sdk_key)
            displayIoAppId = getString(R.string.display_io_app_id)
        }
        // the rate prompt's feedback goes where the menu's does
        FeedbackHelper.appName = getString(R.string.app_name)
        FeedbackHelper.feedbackEmail = "feedback@mail.example"
        // The client is assigned before its refresh task is queued on the job service.
        RemoteConfigManager.getInstance().client = IdDataRequester()
        RemoteConfig.loader.ensureInstance()
        JobAssignmentService.addTask(RemoteConfigManager.RefreshTask())
        JobAssignmentService.addTask(CacheRefreshJob())
        InstalledReceiver.addListener(PackageChangeListener())
        TimeMonitor.start()
        InstallReferrer.connect(this)
    }
}
