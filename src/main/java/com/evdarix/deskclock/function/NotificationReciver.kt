/*
 * Turns the shared torch off on every broadcast it receives, whatever the intent's action or
 * extras.
 */
package com.evdarix.deskclock.function

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The close button of the torch notification: turns the torch off. */
class NotificationReciver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        FunctionHub.getFlashlight().setTorch(false)
    }
}
