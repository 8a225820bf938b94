/*
 * Handles the install-referrer broadcast. It logs the referrer in debuggable builds and passes it
 * to ReferrerTracker. It then re-delivers the same intent to every other receiver in this package
 * that answers the install-referrer action, and finally queues a ReferrerTask on a background
 * executor.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.android.absbase.helper.log.LogFacade
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.concurrent.TaskExecutor
import com.veltelin.referrer.ReferrerTracker

class MultipleInstallBroadcastReceiver : BroadcastReceiver() {

  companion object {
    private val TAG = MultipleInstallBroadcastReceiver::class.java.name
    /**
     * Sums the signed bytes modulo 10, e.g. "ab" gives (97+98) % 10 = 5; bytes above 0x7F count as
     * negative, so non-ASCII input can yield a negative result.
     */
    fun checksum(input: String): Int {
      return input.toByteArray().sumBy { it.toInt() } % 10
    }
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    intent ?: return
    context ?: return
    val referrer = intent.getStringExtra("referrer")

    if (DebugChecker.isDebuggable()) {
      LogFacade.debug(TAG, "Referrer：" + referrer)
    }

    forwardReferrer(context, intent)
    TaskExecutor.runInBackground(ReferrerTask(referrer))
  }

  // Hands the referrer to the tracker and to the other install-referrer receivers of this app
  private fun forwardReferrer(context: Context, intent: Intent) {
    val tracker = ReferrerTracker.instance
    val action = intent.action
    if (TextUtils.equals("com.android.vending.INSTALL_REFERRER", action)) {
      val referrer = intent.getStringExtra("referrer")
      if (!TextUtils.isEmpty(referrer)) {
        tracker.handleReferrer(referrer, false)
      }
    }

    try {
      for (info in context.packageManager.queryBroadcastReceivers(
          Intent("com.android.vending.INSTALL_REFERRER"), 0)) {
        val curAction = intent.action
        // The class-name check skips this receiver so redelivery does not recurse; each other
        // receiver is created reflectively, and a failure in one does not stop the rest.
        if (info.activityInfo.packageName == context.packageName && "com.android.vending.INSTALL_REFERRER" == curAction
            && javaClass.name != info.activityInfo.name) {
          try {
            val clz = Class.forName(info.activityInfo.name)
            val receiver = clz.newInstance() as BroadcastReceiver
            receiver.onReceive(context, intent)
          } catch (e: Throwable) {
          }

        }
      }
    } catch (ignore: Exception) {
    }

  }

}
