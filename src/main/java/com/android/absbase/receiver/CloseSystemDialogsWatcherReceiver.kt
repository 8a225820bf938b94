/*
 * Watches ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and forwards home-key and recent-apps presses to
 * every listener in a shared map. register creates and registers at most one receiver, using
 * double-checked locking, so later calls do nothing. Listeners are kept by Int key in a
 * ConcurrentHashMap, which getListeners exposes. The "lock" and "assist" reasons are recognised
 * but trigger no callback.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.util.concurrent.ConcurrentHashMap

class CloseSystemDialogsWatcherReceiver : BroadcastReceiver() {

  companion object {

    private var instance: CloseSystemDialogsWatcherReceiver? = null
    private val TAG = CloseSystemDialogsWatcherReceiver::class.java.simpleName
    private var assistReason = "assist"
    private var reasonKey = "reason"
    private var homeKeyReason = "homekey"
    private var recentAppsReason = "recentapps"
    private var lockReason = "lock"
    /**
     * Keyed by Int, so putting a listener under an existing key replaces the old one.
     */
    private val listeners = ConcurrentHashMap<Int, Listener>()

    fun getInstance(): CloseSystemDialogsWatcherReceiver? {
      return instance
    }

    fun getListeners(): ConcurrentHashMap<Int, Listener> {
      return listeners
    }

    fun setInstance(instance: CloseSystemDialogsWatcherReceiver) {
      this.instance = instance
    }

    fun register(context: Context) {
      if (getInstance() == null) {
        synchronized(CloseSystemDialogsWatcherReceiver::class.java) {
          if (getInstance() == null) {
            setInstance(CloseSystemDialogsWatcherReceiver())
            val localIntentFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            // The receiver is registered with the context passed to the first call; later calls
            // never touch it.
            context.registerReceiver(getInstance(), localIntentFilter)
          }
        }
      }
    }
  }

  override fun onReceive(context: Context, intent: Intent) {
    val action = intent.action
    if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
      // The close reason comes from the "reason" extra; a null or unknown reason matches no
      // branch.
      val reason = intent.getStringExtra(reasonKey)
      if (homeKeyReason == reason) {
        if (listeners.isNotEmpty()) {
          for (listener in listeners.values) {
            listener.onHomeKey()
          }
        }
      } else if (recentAppsReason == reason) {
        if (listeners.isNotEmpty()) {
          for (listener in listeners.values) {
            listener.onRecentApps()
          }
        }
      } else if (lockReason == reason) {
        if (listeners.isNotEmpty()) {
          for (listener in listeners.values) {
          }
        }
      } else if (assistReason == reason) {
      }
    }
  }

  interface Listener {
    fun onHomeKey()

    fun onRecentApps()
  }
}
