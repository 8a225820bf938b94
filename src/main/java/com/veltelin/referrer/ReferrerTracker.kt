/*
 * Classifies an install referrer into a source string and a numeric type, saves both in the
 * default PrefStore and reports them. The shared instance restores the saved pair when it is
 * created. handleReferrer parses the referrer query, picks source and type, stores them, and
 * always ends in applySource. applySource sets the fields, fills in placeholders for a missing
 * source, and passes the source to RemoteConfigManager for non-zero types. It then logs the
 * buyuser events and notifies the listener. Type 0 is chosen only for a google-play source with
 * organic medium, and every other value counts as active.
 */
package com.veltelin.referrer

import android.text.TextUtils
import com.talmetec.EventLogger
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.PrefStore
import com.bumi.ads.core.InstallTracker
import com.bumi.ads.core.ResultListener
import com.ixsavo.config.RemoteConfigManager
import java.net.URLDecoder

public class ReferrerTracker private constructor() {
    /**
     * Called at the end of each applySource, after the fields are set and the events are logged.
     */
    var listener: ResultListener? = null
    var source: String? = null

    /**
     * 0 when nothing is stored; handleReferrer chooses 0, 2, 99 or -1.
     */
    var type = 0
        get() = field

    /**
     * True for every non-zero type, including -1 for an unrecognised referrer.
     */
    val isActive: Boolean
        get() = type != 0

    init {
        // The source and type saved by handleReferrer are read back in each process.
        val prefStore = PrefStore.PrefStoreFactory.getStore(PrefStore.getDefaultSpName())
        source = prefStore.getString("key_bumIUS", null)
        type = prefStore.getInt("key_bumIBT", 0)
    }

    /**
     * Synchronized on the instance, so updates from handleReferrer and updateSource do not
     * interleave their field writes and events.
     */
    @Synchronized private fun applySource(source: String?, type: Int) {
        this.source = source
        this.type = type
        var isInit = false
        // Suffix of the "type" event value: the source itself, "init" or "unknown"
        var typeLabel = this.source
        // A null source becomes an empty string that is also persisted and marks the init state;
        // with type 0, only the buyuser event follows, labelled 0_init.
        if (this.source == null) {
            this.source = ""
            typeLabel = "init"
            val sharedPrefStore = PrefStore.PrefStoreFactory.getStore(PrefStore.getDefaultSpName())
            sharedPrefStore.putString("key_bumIUS", (this.source!!))
            isInit = true
        }
        if (isActive) {
            // An active type always reports a non-empty source, so an empty one becomes unknown;
            // for example, type -1 with an empty source logs the type 99 style label -1_unknown.
            if (TextUtils.isEmpty(this.source)) {
                this.source = "unknown"
                typeLabel = this.source
            }
            RemoteConfigManager.setUtmSource(this.source!!)
            EventLogger.log("fun", "buyuser1", arrayOf(
                "source", (this.source!!),
                "version", InstallTracker.getInstance().versionCode.toString(),
                "type", type.toString() + "_" + typeLabel))
        } else if (!isInit) {
            // An inactive update that is not init logs buyuser2; for example, an organic Play
            // install gives type 0_google-play.
            EventLogger.log("fun", "buyuser2", arrayOf(
                "version", InstallTracker.getInstance().versionCode.toString(),
                "type", type.toString() + "_" + typeLabel))
        }

        // Logged on every call, whatever the type.
        EventLogger.log("fun", "buyuser", arrayOf(
            "source", (this.source!!),
            "version", InstallTracker.getInstance().versionCode.toString(),
            "type", type.toString() + "_" + typeLabel))

        if (listener != null) {
            listener!!.onSourceUpdated(this.source!!, type)
        }
    }

    /**
     * Reads the stored type (default -1) and source. The referrer is parsed only when no source is
     * stored or replace is true; otherwise the stored pair is passed to applySource unchanged.
     */
    fun handleReferrer(referrer: String, replace: Boolean) {
        val prefStore = PrefStore.PrefStoreFactory.getStore(PrefStore.getDefaultSpName())
        var type = prefStore.getInt("key_bumIBT", -1)
        var src: String? = prefStore.getString("key_bumIUS", "")
        if (TextUtils.isEmpty(src) || replace) {
            val editor = prefStore.edit()
            // The raw referrer is saved in the same editor as the parsed pair and written when the
            // editor is applied.
            prefStore.putString(editor, "key_bumIR", referrer)
            var temp = referrer
            var splitter =    "%26"
            var kvSplitter = "%3D"
            // Same fallback as processReferrer: on a decode error the raw string is split on %26
            // and %3D.
            try {
                temp = URLDecoder.decode(temp, "UTF-8")
                splitter = "&"
                kvSplitter = "="
            } catch (e: Exception) {
                //ignore
            }
            if (temp != null) {
                val queryMap: MutableMap<String, String> = HashMap<String, String>()
                for (keyValue in temp.split(splitter.toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()) {
                    val kv = keyValue.split(kvSplitter.toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    if (kv == null || kv.size == 0) continue
                    // A key without a value maps to an empty string, and a repeated key keeps its
                    // last value.
                    if (kv.size > 1) queryMap.put(kv[0], kv[1]) else queryMap.put(kv[0], "")
                }

                src = queryMap["utm_source"]
                // Without utm_source, the checks run in order: campaignid (type 2, adwords_cid),
                // then any ad parameter key (99, unknownbu), then the first non-empty of
                // media_source, utm_medium or agency (99), else unknown with -1. For example,
                // campaignid=7&pid=x gives 2 and adwords_cid.
                if (TextUtils.isEmpty(src)) {
                    if (!TextUtils.isEmpty(queryMap["campaignid"])) {
                        type = 2
                        src = "adwords_cid"
                    } else if (hasAdParams(queryMap)) {
                        type = 99
                        src = "unknownbu"
                    } else {
                        val sources =
                            arrayOf("media_source", "utm_medium", "agency")
                        var found = false
                        run {
                            var source: String
                            for (key in sources) {
                                source = queryMap[key] ?: ""
                                if (!TextUtils.isEmpty(source)) {
                                    src = source
                                    type = 99
                                    found = true
                                    break
                                }
                            }
                        }
                        if (!found) {
                            src = "unknown"
                            type = -1
                        }
                    }

                } else if (TextUtils.equals("google-play", src) && TextUtils.equals(
                        queryMap["utm_medium"],
                        "organic"
                    )
                ) {
                    // Only google-play with utm_medium organic is type 0; any other utm_source,
                    // such as google-play with medium cpc, becomes 99.
                    type = 0
                } else {
                    type = 99
                }
            } else {
                src = "unknown"
            }

            // Source and type are stored together only for a non-empty source, while the raw
            // referrer is written in either case.
            if (!TextUtils.isEmpty(src)) {
                prefStore.putString(editor, "key_bumIUS", src!!)
                editor.putInt("key_bumIBT", type)
            }
            PrefStore.apply(editor)
        }
        applySource(src, type)
    }


    companion object {
        private val TAG = ReferrerTracker::class.java.name

        @JvmStatic
        fun setDebug(debug: Boolean) {
            ReferrerTracker.debug = debug
        }

        private var debug = DebugChecker.isDebuggable()

        @JvmStatic
        val instance = ReferrerTracker()

        @JvmStatic
        fun updateSource(tracker: ReferrerTracker, source: String?, type: Int) {
            tracker.applySource(source, type)
        }

        /**
         * Matches on key presence only, so an empty value such as pid= still counts; the loop
         * stops at the first match.
         */
        private fun hasAdParams(queryMap: Map<String, String>): Boolean {
            val adParams = arrayOf(
                "advertising_id", "google_aid", "idfa",
                "clickid", "click_id", "mat_click_id", "mat_tracking_id",
                "adsplayload",
                "utm_term", "pid", "utm_campaign",
                "channel", "pcampaignid"
            )
            var hasAdParam = false
            for (key in adParams) {
                hasAdParam = queryMap.containsKey(key)
                if (hasAdParam) {
                    break
                }
            }
            return hasAdParam
        }
    }
}
