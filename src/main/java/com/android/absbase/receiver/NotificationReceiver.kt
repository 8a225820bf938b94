/*
 * Declares a broadcast receiver whose onReceive does nothing with any intent.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotificationReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent?) {
  }

}
