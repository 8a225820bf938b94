/*
 * Subclass of DataRequester that configures itself from InstallTracker's config and turns each
 * payload into a map from numeric id to JSON object text. request answers from that map. Each
 * request also triggers a refresh through scheduleRequest. It reports the matching entries with
 * the time of the last update, or noData while nothing is loaded.
 */
package com.M.M.appcache

import android.text.TextUtils
import android.util.SparseArray
import com.app.core.Config
import com.bumi.ads.core.InstallTracker
import com.M.M.feedback.Base64Decoder
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.DeviceInfo
import org.json.JSONException
import org.json.JSONObject

class IdDataRequester : DataRequester() {
    /**
     * Replaced as a whole on every onDataReceived; keys are ids parsed from the payload's
     * top-level keys, values the JSON text of each object.
     */
    private var results = SparseArray<String>()
    var lastUpdated: Long = 0

    init {
        configureFromSettings()
    }

    @Suppress("DuplicatedCode")
    private fun configureFromSettings() {
        // Sources are set only on non-rooted devices, or on any device in a debuggable build, and
        // configure runs only when a resource id or URL exists.
        if (!DeviceInfo.isRooted() || DebugChecker.isDebuggable()) {
            val config: Config = InstallTracker.instance.config

            val resId = config.dataResId
            val url = if (!TextUtils.isEmpty(config.dataUrl)) config.dataUrl!! else ""

            if (resId > 0 || !TextUtils.isEmpty(url)) {
                configure("adsy", resId, url, sourceTag)
            }
        }
    }

    /**
     * prepareHandler calls this when no source is set, so a later request retries configuration;
     * the returned value is ignored there.
     */
    public override fun needsRefresh(): Boolean {
        configureFromSettings()
        return false
    }

    override fun onDataReceived(data: String) {
        results = parseResults(data)
        lastUpdated = System.currentTimeMillis()
    }

    /**
     * Request disposition
     */
    fun request(cfg: RequestConfig) {
        // The refresh is only queued, so this call answers from whatever is already loaded.
        scheduleRequest()
        val ids: IntArray? = cfg.ids
        val count = results.size()
        val resultListener = cfg.listener

        // With null ids the listener is never called.
        if (ids == null) {
            return
        }

        if (count == 0) {
            resultListener.onError(ErrorCode.noData)
            return
        }

        val data = JSONObject()

        // Ids without an entry or with invalid JSON are skipped, so onSuccess may receive an empty
        // object; each key is keyPrefix followed by the id.
        for (id in ids) {
            val positionInfo = results.get(id)
            if (!TextUtils.isEmpty(positionInfo)) {
                try {
                    data.put(keyPrefix + id, JSONObject(positionInfo!!))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        resultListener.onSuccess(data, lastUpdated)
    }

    interface ResultListener {
        fun onSuccess(data: JSONObject, time: Long)

        fun onError(error: ErrorCode)
    }

    /**
     * Fixed set of error constants; message falls back to "unknown error" when the given text is
     * empty.
     */
    class ErrorCode private constructor(private val code: Int, errorMsg: String) {
        @JvmField
        val message: String = if (TextUtils.isEmpty(errorMsg))
            "unknown error"
        else
            errorMsg

        companion object {
            private var noInitCode = -1
            private var networkErrorCode = 1000
            private var internalErrorCode = 1001
            private var tooOftenCode = 1002
            private var noDataCode = 1003
            private var invalidParamCode = 1004

            val noInit = ErrorCode(noInitCode, "No init")
            val networkError = ErrorCode(networkErrorCode, "Network error")
            private val internalError = ErrorCode(
                    internalErrorCode,
                    "Internal error")
            val tooOften = ErrorCode(tooOftenCode, "Request too often")
            val noData = ErrorCode(noDataCode, "No data, Try again later")
            val invalidParams = ErrorCode(invalidParamCode,
                    "Invalid parameters")
        }
    }

    class RequestConfig(val listener: ResultListener) {
        var forceRefresh = false
        var ids: IntArray? = null
    }

    companion object {
        private var sourceTag = "scsy"
        private var keyPrefix = ""
        /**
         * A payload that, after trimming, does not start with '{' counts as encoded: two
         * characters are cut from each end and the rest goes through Base64Decoder before JSON
         * parsing. Non-integer keys and non-object values are skipped. Any failure returns what
         * was collected so far, possibly an empty array.
         */
        private fun parseResults(data: String): SparseArray<String> {
            lateinit var json: JSONObject

            val tmpIds = SparseArray<String>()

            try {
                var strData = data

                if (!strData.trim { it <= ' ' }.startsWith("{")) {
                    strData = strData.substring(2, strData.length - 2)
                    strData = Base64Decoder.decode(strData)
                }

                json = JSONObject(strData)
                for (key in json.keys()) {
                    val trimmedKey = key.trim { it <= ' ' }

                    // -1 marks a key that did not parse, so a literal key of -1 is skipped as
                    // well.
                    var id = -1
                    try {
                        id = Integer.parseInt(trimmedKey)
                    } catch (e: Exception) {
                        // No need to take care
                    }

                    if (id == -1) {
                        continue
                    }

                    val pos = json.optJSONObject(trimmedKey)
                    if (pos != null) {
                        tmpIds.put(id, pos.toString())
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return tmpIds
        }
    }
}
