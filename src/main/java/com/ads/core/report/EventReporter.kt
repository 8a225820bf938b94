/*
 * Sends an event to EventLogger under "as", but only from the main process, adding
 * InstallTracker's enabled flag and advertising ID.
 */
package com.ads.core.report

import com.android.absbase.AppContext
import com.android.absbase.utils.ArrayUtils
import com.android.absbase.utils.ProcessUtils
import com.bumi.ads.core.InstallTracker
import com.stats.EventLogger

object EventReporter {
  @JvmStatic
  fun track(event: String, vararg attributes: String) {
    if (ProcessUtils.isMainProcess(AppContext.getContext())) {
      val enableState = "${InstallTracker.instance.isEnabled}"
      // The four added strings form two key/value pairs after the caller's attributes.
      val attrs = ArrayUtils.concat(attributes, arrayOf("usertype", enableState, "buyuser", InstallTracker.instance.advertisingId))
      EventLogger.track("as", event, *attrs)
    }
  }
}
