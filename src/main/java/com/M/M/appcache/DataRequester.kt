/*
 * Keeps a string payload in memory, loaded from a local cache file or a bundled default and
 * refreshed from a URL on one background HandlerThread that all instances share. configure sets
 * the sources and posts a MSG_REQUEST. Handling that request reads the local copy once and
 * schedules a MSG_LOAD when the cache is older than cacheDuration. A MSG_LOAD fetches over HTTP
 * and retries after RETRY_DELAY_TIME_MS while tries remain. It then saves the result behind a
 * timestamp and reschedules itself after cacheDuration. Each successful read or save passes the
 * text to onDataReceived, which subclasses implement.
 */
package com.M.M.appcache

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import com.android.absbase.AppContext
import com.android.absbase.helper.log.DebugLog
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.DelayedTask
import com.android.absbase.utils.NetworkUtils
import com.talmetec.EventLogger
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

abstract class DataRequester : Handler.Callback {

    private var handler: Handler? = null
    /**
     * Stays zero until loadFromLocal has run; handleMessage uses that to read the local copy only
     * on the first request.
     */
    private var lastLoadTime: Long = 0
    /**
     * Time the cached content was written, read from the first eight bytes of the saved file or
     * set by saveLocal; it stays 0 after a default load, so the cache then counts as stale.
     */
    private var cacheTime: Long = 0
    private var rawResId: Int = 0
    /**
     * Two hours in milliseconds; configure replaces it with eight hours.
     */
    private var cacheDuration: Long = 7200000
    private var assetName: String = ""
    private var filePath: String = ""
    private var url: String? = ""
    private var localFileName: String = ""
    private var dataDescription: String = "data"

    abstract fun onDataReceived(data: String)

    abstract fun needsRefresh(): Boolean


    /**
     * Also makes sure the shared worker thread runs and binds a handler to it before posting the
     * first request.
     */
    @Suppress("DuplicatedCode")
    fun configure(dataDescription: String, rawResId: Int, url: String?, localSaveFileName: String) {
        this.dataDescription = dataDescription
        this.rawResId = rawResId
        this.url = url
        this.cacheDuration = 28800000  // 8 hours = 28800000ms
        this.localFileName = localSaveFileName

        // If URL provided without local filename, use Base64 encoded URL as filename
        if (!TextUtils.isEmpty(this.url) && TextUtils.isEmpty(this.localFileName)) {
            try {
                // The encoded URL becomes the file name under filesDir, so it is written on one
                // line in the URL-safe alphabet, which has no '/'.
                val encoded = Base64.encodeToString(this.url!!.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
                this.localFileName = encoded
            } catch (e: Exception) {
                // Keep the previous file name
            }
        }

        // Starts the thread if it is missing or dead, so the workThread!! on the next line is not
        // null.
        checkThreadState()
        handler = Handler(workThread!!.looper, this)

        scheduleRequest()
    }

    @Suppress("ControlFlowWithEmptyBody")
    override fun handleMessage(msg: Message): Boolean {
        // A MSG_LOAD carries the URL in obj and the remaining tries in arg1; a missing or
        // non-string obj skips the load.
        if (msg.what == MSG_LOAD) {
            val url = if (msg.obj is String) msg.obj as String else ""
            val retry = msg.arg1
            if (!TextUtils.isEmpty(url)) {
                loadData(url, retry)
            }
        } else if (msg.what == MSG_REQUEST) {
            prepareHandler()

            // Only the first request reads the local copy, so onDataReceived gets cached or
            // default data before any network fetch finishes.
            if (lastLoadTime == 0L) {
                loadFromLocal()
            }
            requestIfStale(this.url)
        }
        // Returning false passes the message on to Handler.handleMessage, which is not overridden
        // here.
        return false
    }

    @Suppress("DuplicatedCode")
    protected fun scheduleRequest() {
        // Until a handler is bound, the request posts prepareHandler through DelayedTask;
        // otherwise the hasMessages check keeps at most one MSG_REQUEST queued.
        if (workThread == null || handler == null) {
            // Handler is not ready yet, prepare it first
            DelayedTask.post(Runnable { prepareInstance(this@DataRequester) })
        } else if (!handler!!.hasMessages(MSG_REQUEST)) {
            handler!!.sendEmptyMessage(MSG_REQUEST)
        }
    }

    /**
     * Rebinds the handler when checkThreadState had to start a new thread or no handler exists, so
     * messages reach a live looper; when no source is set it calls needsRefresh so the subclass
     * can configure itself.
     */
    private fun prepareHandler() {
        if (checkThreadState() || handler == null) {
            handler = Handler(workThread!!.looper, this)
        }

        if (rawResId <= 0 && TextUtils.isEmpty(assetName) &&
                TextUtils.isEmpty(filePath) && TextUtils.isEmpty(url) &&
                (TextUtils.isEmpty(url) || TextUtils.isEmpty(localFileName))) {

            needsRefresh()
        }
    }

    /**
     * Requires handler to be set; the message is delivered on the worker thread after delayTime
     * ms.
     */
    private fun scheduleLoad(url: String, retryTime: Int, delayTime: Long) {
        Message().run {
            what = MSG_LOAD
            arg1 = retryTime
            obj = url
            handler!!.sendMessageDelayed(this, delayTime)
        }
    }

    /**
     * Example: a failed fetch with retryTime 3 schedules a retry with 2 after ten minutes, and a
     * failure with 2 schedules 1. With 1, the check 1 - 1 > 0 fails, so saveLocal gets null and
     * writes nothing, and the next attempt waits cacheDuration with a fresh count of 3.
     */
    @Synchronized
    private fun loadData(url: String, retryTime: Int) {
        var httpData: String? = fetchFromNetwork(url)

        if (httpData == null && retryTime - 1 > 0) {
            scheduleLoad(url, retryTime - 1, RETRY_DELAY_TIME_MS.toLong())
            return
        }

        saveLocal(httpData)
        // A successful fetch also reschedules itself after cacheDuration, so refreshes repeat
        // while the thread runs.
        scheduleLoad(url, MAX_TRY_TIME, cacheDuration)
    }

    @Synchronized
    private fun requestIfStale(url: String?) {
        // Schedules an immediate load only when a URL is set, the cache is older than
        // cacheDuration and no MSG_LOAD is queued, so a pending retry or periodic refresh is not
        // doubled.
        if (!TextUtils.isEmpty(url) && System.currentTimeMillis() - cacheTime > cacheDuration && !handler!!.hasMessages(MSG_LOAD) && System.currentTimeMillis() - cacheTime > cacheDuration) {
            scheduleLoad(url!!, MAX_TRY_TIME, 0)
        }
    }

    /**
     * Prefers the saved cache file under filesDir. If that file is missing, it falls back to
     * filePath, then assetName, then rawResId, and logs and returns when none is set.
     */
    @Suppress("DuplicatedCode")
    private fun loadFromLocal() {
        var input: InputStream? = null
        var dis: DataInputStream? = null
        var strData: String? = null
        var isDefault = true

        try {
            val appContext = AppContext.getContext()
            val file = if (!TextUtils.isEmpty(localFileName)) File(appContext.filesDir, localFileName) else null

            if (file == null || !file.exists()) {
                when {
                    !TextUtils.isEmpty(filePath) -> input = FileInputStream(File(filePath))
                    !TextUtils.isEmpty(assetName) -> input = AppContext.getContext().assets.open(assetName)
                    rawResId != 0 -> input = AppContext.getContext().resources.openRawResource(rawResId)
                    else -> {
                        EventLogger.log("fun", "reqdata", "error_$dataDescription", "locall_null:" + javaClass.name)
                        return
                    }
                }
                EventLogger.log("fun", "reqdata", "readfile", "default")
            } else {
                isDefault = false
                input = FileInputStream(file)
                EventLogger.log("fun", "reqdata", "readfile", "local")
            }

            val data = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            dis = DataInputStream(input!!)

            var count: Int

            lastLoadTime = System.currentTimeMillis()

            // Only the saved file starts with the eight-byte timestamp from saveLocal; defaults
            // are plain text. The loop below reads input, the stream DataInputStream wraps, so it
            // continues after the timestamp.
            if (!isDefault) {
                cacheTime = dis.readLong()
            }

            do {
                count = input.read(buffer)
                if (count > 0) {
                    data.write(buffer, 0, count)
                }
            } while (count > 0)

            // Bytes are decoded with the platform default charset.
            strData = data.toString()
            data.close()

        } catch (ex: Exception) {
            ex.printStackTrace()
            EventLogger.log("fun", "reqdata", "error_$dataDescription", "locall_read:" + ex.message)

            // An unreadable cache file is deleted and the read repeated, and once the file is gone
            // the repeat takes the default sources.
            if (!isDefault) {
                try {
                    var file = File(AppContext.getContext().filesDir, localFileName)
                    if (file.exists()) {
                        file.delete()
                    }
                    // load again
                    loadFromLocal()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                dis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // A failed read or empty content never reaches onDataReceived.
        if (!TextUtils.isEmpty(strData)) {
            onDataReceived(strData!!)
        }
    }

    /**
     * Save data to local file
     *
     * @param content The data to be saved
     */
    @Synchronized
    private fun saveLocal(content: String?) {
        // Nothing is written for null or empty content or a missing file name, which covers the
        // failed-fetch case in loadData.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(localFileName)) return

        val appContext = AppContext.getContext()
        val localFile = File(appContext.filesDir, localFileName)

        var dos: DataOutputStream? = null
        try {
            dos = DataOutputStream(FileOutputStream(localFile))

            // File layout is an eight-byte timestamp followed by the content bytes, which
            // loadFromLocal expects.
            cacheTime = System.currentTimeMillis()
            dos.writeLong(cacheTime)
            dos.write(content!!.toByteArray(), 0, content.toByteArray().size)
        } catch (e: Exception) {
            e.printStackTrace()
            EventLogger.log("fun", "reqdata", "error_$dataDescription", "save_local:" + e.message)
        } finally {
            try {
                dos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // The fetched content is passed on even if writing the file failed.
        if (content != null && !TextUtils.isEmpty(content)) {
            onDataReceived(content)
        }
    }

    /**
     * Returns the body of a 200 response, decoded with the default charset. It returns null when
     * offline, on any other status, or on any thrown error; connect and read timeouts are 30
     * seconds each.
     */
    private fun fetchFromNetwork(urlStr: String): String? {
        var result: String? = null
        if (NetworkUtils.isNetworkAvailable()) {
            var con: HttpURLConnection? = null
            var content: InputStream? = null
            try {
                if (DebugChecker.isDebuggable()) {
                    DebugLog.debug("reqdata", "request: $urlStr (${javaClass.name})")
                }
                val url = URL(urlStr)
                con = url.openConnection() as HttpURLConnection
                con.connectTimeout = 30000
                con.readTimeout = 30000
                con.requestMethod = "GET"
                content = con.inputStream
                if (con.responseCode == HttpURLConnection.HTTP_OK) {
                    val data = ByteArrayOutputStream()
                    val buffer = ByteArray(1024)
                    var count = 0
                    while (count != -1) {
                        count = content.read(buffer)
                        if (count != -1) {
                            data.write(buffer, 0, count)
                        }
                    }
                    result = data.toString()
                    data.close()
                }
                content.close()
                EventLogger.log("fun", "reqdata", "state_" + dataDescription, "true")
            } catch (t: Throwable) {
                t.printStackTrace()
                EventLogger.log("fun", "reqdata", "state_" + dataDescription, "false", "error_" + dataDescription, t.toString())
                result = null
            } finally {
                con?.disconnect()
            }
        }
        return result
    }

    companion object {
        private const val MSG_LOAD = 1
        private const val MSG_REQUEST = 2
        private const val RETRY_DELAY_TIME_MS = 600000
        private const val MAX_TRY_TIME = 3
        /**
         * One thread shared by every DataRequester instance.
         */
        private var workThread: HandlerThread? = null
        private val className = DataRequester::class.java.name

        /**
         * Synchronized on the companion, so concurrent callers cannot start two threads; returns
         * true only when a new thread was started, telling callers to rebind their handlers.
         */
        @Synchronized
        internal fun checkThreadState(): Boolean {
            return if (workThread == null || !workThread!!.isAlive) {
                workThread = HandlerThread("datareqThread")
                workThread!!.start()
                true
            } else false
        }

        private fun prepareInstance(requester: DataRequester) {
            requester.prepareHandler()
        }
    }

}
