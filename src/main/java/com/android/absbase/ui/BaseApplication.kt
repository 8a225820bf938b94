/*
 * Wires up the app at start-up: onCreate sets up AppContext, then starts the job service and
 * registers the dialog, screen-state and package receivers. BaseActivity reads the lock-guarded
 * callback list through snapshotCallbacks() and updates the static class-name stack.
 */
package com.android.absbase.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import com.android.absbase.AppContext
import com.android.absbase.receiver.CloseSystemDialogsWatcherReceiver
import com.android.absbase.receiver.InstalledReceiver
import com.android.absbase.receiver.ScreenStatusBroadcastReceiver
import com.android.absbase.service.JobAssignmentService

/**
 * Application that holds activity lifecycle callbacks and the stack of
 * started activity class names.
 */
open class BaseApplication : Application() {
  private val callbacks = ArrayList<Any>()
  private val pendingCallbacks = ArrayList<Any>()

  interface ActivityLifecycleCallbacks {
    fun onActivityCreated(activity: Activity)
    fun onActivityResumed(activity: Activity)
    fun onActivityStarted(activity: Activity)
    fun onActivityPaused(activity: Activity)
    fun onActivityStopped(activity: Activity)
    fun onActivityDestroyed(activity: Activity)
  }

  /**
   * Copies the list under its own lock so callers can iterate without holding it. Returns null
   * instead of an empty array when nothing is registered.
   */
  fun snapshotCallbacks() = synchronized(callbacks) {
    if (callbacks.size > 0) {
      this.callbacks.toTypedArray()
    } else {
      null
    }
  }

  override fun onCreate() {
    super.onCreate()
    // Must run first, because ScreenStatusBroadcastReceiver.register() and the job service read
    // AppContext.getContext().
    AppContext.init(this)
    JobAssignmentService.start(this)
    CloseSystemDialogsWatcherReceiver.register(this)
    ScreenStatusBroadcastReceiver.register()
    // Package broadcasts reach only receivers registered at run time on Android 8+.
    val packageFilter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
    packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
    // Package broadcasts carry a package: URI, so without this data scheme the filter would match
    // none of them.
    packageFilter.addDataScheme("package")
    registerReceiver(InstalledReceiver(), packageFilter)
  }

  companion object {
    /**
     * Changed by BaseActivity's onStart and onStop. Its last element is the most recently started
     * class name that has not yet been stopped.
     */
    val activityStack = ArrayList<String>()
  }
}
