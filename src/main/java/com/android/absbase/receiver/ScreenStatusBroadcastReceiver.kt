/*
 * Fans out screen-state broadcasts from one process-wide receiver to its listeners. The
 * companion's register() creates that single instance once and registers it with the application
 * context for the three actions held in the companion. getInstance() then hands the instance to
 * callers, who attach listeners through addListener. On each broadcast, onReceive first reports an
 * event name for whichever of the three actions matched, then calls every listener's onEvent
 * followed by the one matching per-action callback.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.android.absbase.AppContext
import com.M.M.feedback.Base64Decoder
import com.ads.core.report.EventReporter
import java.util.concurrent.ConcurrentHashMap

class ScreenStatusBroadcastReceiver : BroadcastReceiver() {

    /**
     * Keyed by the listener's hashCode, so two listeners with equal hash codes count as one. The
     * concurrent map lets onReceive iterate while another thread adds.
     */
    private val listeners = ConcurrentHashMap<Int, ScreenStatusListener>()

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (actionScreenOff == action) {
            EventReporter.track("screen_off")
        } else if (actionScreenOn == action) {
            EventReporter.track("screen_on")
        } else if (actionUnlock == action) {
            EventReporter.track("sys_unlock")
        }
        // onEvent runs for every received intent, even one matching none of the three actions. For
        // each listener, the per-action callback runs right after its onEvent.
        for (listener in listeners.values) {
            listener.onEvent(context, intent)
            if (actionScreenOff == action) {
                listener.onScreenOff(context, intent)
            } else if (actionScreenOn == action) {
                listener.onScreenOn(context, intent)
            } else if (actionUnlock == action) {
                listener.onUnlock(context, intent)
            }
        }
    }

    @Synchronized
    fun addListener(listener: ScreenStatusListener) {
        // A listener whose hash code is already present is ignored, so repeated adds keep the
        // first one.
        if (!listeners.containsKey(listener.hashCode())) {
            listeners[listener.hashCode()] = listener
        }
    }

    interface ScreenStatusListener {
        fun onEvent(context: Context, intent: Intent)
        fun onScreenOn(context: Context, intent: Intent)
        fun onScreenOff(context: Context, intent: Intent)
        fun onUnlock(context: Context, intent: Intent)
    }

    companion object ScreenStatusRegistrar {
        /**
         * Set once by register() and never cleared, so the null check there stops a second
         * receiver from being created and registered.
         */
        private var instance: ScreenStatusBroadcastReceiver? = null

        private val className = ScreenStatusBroadcastReceiver::class.java.name
        private val actionScreenOn = Base64Decoder.decode("")
        private val actionScreenOff = Base64Decoder.decode("")
        private val actionUnlock = Base64Decoder.decode("")

        /** The receiver register() created, for callers to add their listeners to; null before. */
        @JvmStatic fun getInstance(): ScreenStatusBroadcastReceiver? {
            return instance
        }

        @Synchronized fun register() {
            // @Synchronized on the companion means two concurrent first calls still create and
            // register only one receiver.
            if (instance == null) {
                instance = ScreenStatusBroadcastReceiver()
                val filter = IntentFilter()
                filter.addAction(actionScreenOff)
                filter.addAction(actionScreenOn)
                filter.addAction(actionUnlock)
                AppContext.getContext().registerReceiver(instance, filter)
            }
        }
    }
}
