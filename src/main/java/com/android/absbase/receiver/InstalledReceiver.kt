/*
 * Turns package added and removed broadcasts into callbacks on registered PackageListeners. The
 * package name comes from the scheme-specific part of the intent's data URI. addListener and
 * dispatch both synchronize on the companion, so adding a listener waits for any dispatch in
 * progress.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import java.util.ArrayList

class InstalledReceiver : BroadcastReceiver() {

  interface PackageListener {
    fun onPackageAdded(packageName: String)

    fun onPackageRemoved(packageName: String)
  }

  companion object {
    /**
     * Codes passed to dispatch; any other value reaches no callback.
     */
    private var ACTION_ADDED = 1
    private var ACTION_REMOVED = 2
    val listeners = ArrayList<PackageListener>()

    fun getActionRemoved(): Int {
      return ACTION_REMOVED
    }

    fun getActionAdded(): Int {
      return ACTION_ADDED
    }


    @Synchronized
    internal fun dispatch(action: Int, packageName: String) {
      if (listeners.size == 0) return
      // map copies the listeners before any callback runs, so a listener added during a callback
      // is not called for the current event.
      listeners.indices
        .map { listeners[it] }
        .forEach {
          if (it != null) {
            when {
              action == getActionAdded() -> it.onPackageAdded(packageName)
              action == getActionRemoved() -> it.onPackageRemoved(packageName)
            }
          }
        }
    }

    @Synchronized
    fun addListener(listener: PackageListener) {
      listeners.add(listener)
    }
  }

  override fun onReceive(context: Context, intent: Intent?) {
    intent?.apply {
      val uri = data
      when {
        TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action) -> {
          if (uri != null) {
            // For data "package:com.example.app", schemeSpecificPart is "com.example.app".
            val packageName = uri.schemeSpecificPart
            InstalledReceiver.dispatch(InstalledReceiver.getActionAdded(), packageName)
          }
        }

        TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action) -> {
          if (uri != null) {
            val packageName = uri.schemeSpecificPart
            InstalledReceiver.dispatch(InstalledReceiver.getActionRemoved(), packageName)
          }
        }
      }
    }
  }

}
