/*
 * Forwards any non-null broadcast to the single listener field, if one is set, without looking at
 * the intent's action.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TimeChangedReceiver: BroadcastReceiver() {

  @JvmField
  var listener: TimeChangeListener? = null

  override fun onReceive(context: Context, intent: Intent?) {
    if (intent != null && listener != null) {
      listener!!.onTimeChanged()
    }
  }

  interface TimeChangeListener {
    fun onTimeChanged()
  }
}
