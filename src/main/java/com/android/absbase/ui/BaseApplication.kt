package com.android.absbase.ui

import android.app.Activity
import android.app.Application
import com.android.absbase.AppContext
import com.android.absbase.receiver.CloseSystemDialogsWatcherReceiver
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

  fun snapshotCallbacks() = synchronized(callbacks) {
    if (callbacks.size > 0) {
      this.callbacks.toTypedArray()
    } else {
      null
    }
  }

  override fun onCreate() {
    super.onCreate()
    AppContext.init(this)
    JobAssignmentService.start(this)
    CloseSystemDialogsWatcherReceiver.register(this)
  }

  companion object {
    val activityStack = ArrayList<String>()
  }
}
