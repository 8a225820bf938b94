/*
 * Reports an install referrer. The raw string goes to AdHelper.record; it is then URL-decoded and
 * split into key=value pairs. The pairs are logged through EventLogger as utm_source, campaignid,
 * Play medium and a combined ga_ref event. An exception during parsing or logging ends the task
 * silently.
 */
package com.android.absbase.receiver

import android.text.TextUtils
import com.ads.core.sdk.ripple.track.AdHelper
import com.talmetec.EventLogger
import java.net.URLDecoder

internal class ReferrerTask(private val newReferrer: String?) : Runnable {

  override fun run() {
    if (newReferrer != null) {
      AdHelper.record(newReferrer)
    }

    try {
      var referrer = newReferrer
      val referrerList = ArrayList<String>()

      if (!TextUtils.isEmpty(referrer)) {
        var andSign: String
        var eqSign: String

        // If decoding fails, the separators switch to their percent-encoded forms so the
        // still-encoded string can be split.
        try {
          val decodedRef = URLDecoder.decode(referrer, "UTF-8")
          eqSign = "="
          andSign = "&"
          referrer = decodedRef ?: referrer
        } catch (e: Exception) {
          andSign = "%26"
          eqSign = "%3D"
        }

        // values of these keys are masked before reporting
        val skipPutValues = mutableSetOf("adsplayload", "advertising_id", "af_c_id", "af_click_lookback", "af_ip",
            "af_siteid", "ai", "af_ua", "android_id", "campaignid", "clickid", "gclid", "conv", "loc_physical_ms",
            "mat_click_id", "network", "params",
            "utm_campaign", "utm_content",
            "mac")

        val params = HashMap<String, String>()
        if (!TextUtils.isEmpty(referrer)) {
          val kvList = referrer!!.split(andSign.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

          if (kvList.isNotEmpty()) {
            for (i in kvList.indices) {
              // Each pair with a value adds two ga_ref entries, the key's checksum and key&value;
              // e.g. utm_source=abc adds checksum("utm_source") and utm_source&abc. Values of
              // listed keys become XXX in ga_ref only, while params keeps the real value. For
              // a=b=c only b is kept, and a key with no value is stored empty but not reported.
              val elementList = kvList[i].split(eqSign.toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
              if (elementList.isNotEmpty()) {
                if (elementList.size > 1) {
                  params.put(elementList[0], elementList[1])
                  referrerList.add(MultipleInstallBroadcastReceiver.checksum(elementList[0]).toString())
                  if (skipPutValues.contains(elementList[0])) {
                    elementList[1] = "XXX"
                  }
                  referrerList.add(elementList[0] + "&" + elementList[1])
                } else {
                  params.put(elementList[0], "")
                }
              }
            }
          }
        }
        val utmSource = params["utm_source"]
        if (TextUtils.isEmpty(utmSource)) {
          EventLogger.log("fun", "utm_source", "utm_source", "null")
        } else {
          EventLogger.log("fun", "utm_source", "utm_source", utmSource!!)
        }

        val cid = params["campaignid"]
        if (!TextUtils.isEmpty(cid)) {
          EventLogger.log("fun", "campaignid", "cid", cid!!, "utm_source",
              (if (TextUtils.isEmpty(utmSource)) "null" else utmSource)!!)
        }

        if (TextUtils.equals(utmSource, "google-play")) {
          val utmMedium = params["utm_medium"]
          if (TextUtils.isEmpty(utmMedium)) {
            EventLogger.log("fun", "user_from_gp", "medium", "null")
          } else {
            EventLogger.log("fun", "user_from_gp", "medium", utmMedium!!)
          }
        }
      } else {
        // An empty or null referrer is reported as the checksum of ref_null followed by
        // ref_null&true.
        referrerList.add(MultipleInstallBroadcastReceiver.checksum("ref_null").toString())
        referrerList.add("ref_null" + "&" + true)
      }
      EventLogger.log("fun", "ga_ref", *referrerList.toTypedArray())

    } catch (ignore: Exception) {
    }
  }

}
