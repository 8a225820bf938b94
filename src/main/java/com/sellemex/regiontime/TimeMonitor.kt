/*
 * Starts time and region monitoring. start clears TimeSync's baseline, registers a receiver for
 * time and date change broadcasts once, checks the clock right away, then starts RegionDetector.
 */
package com.sellemex.regiontime

import android.content.Intent
import android.content.IntentFilter
import com.android.absbase.AppContext
import com.android.absbase.receiver.TimeChangedReceiver

object TimeMonitor {

    @JvmStatic
    fun start() {
        // Zeroing the baseline makes the next checkTimeSync either capture a new one or schedule
        // an HTTP time fetch.
        TimeSync.syncStatus = 0
        TimeSync.epochAtSync = 0
        TimeSync.elapsedAtSync = 0
        if (TimeSync.timeReceiver == null) {
            val receiver = TimeChangedReceiver()
            receiver.listener = TimeSync.timeChangeListener
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_TIME_CHANGED)
            filter.addAction(Intent.ACTION_DATE_CHANGED)
            AppContext.getContext().registerReceiver(receiver, filter)
            TimeSync.timeReceiver = receiver
        }
        TimeSync.checkTimeSync()
        RegionDetector.start()
    }

    internal var instance = this
        private set

    private const val ASMASK_PREF_KEY = "asmask"
    private const val ASMASK_KEY = "asmask"
    private const val MASK_STATE_KEY = "maskstate"
    private const val MASK_TYPE_KEY = "masktype"
}
