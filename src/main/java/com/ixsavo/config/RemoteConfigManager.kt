/*
 * Caches and fetches remote configuration by numeric id through one shared instance. getConfig
 * looks for an already parsed rule set, then JSON text held in memory, then the copy persisted in
 * the "scconfig" preferences. Only when all are empty does it ask the IdDataRequester client, and
 * it returns null until that answer arrives. A successful answer persists each object, drops its
 * parsed form and notifies the listener for its id, so the next getConfig parses it again. Pending
 * ids are fetched again when the client reports newer data and by RefreshTask, and nothing can be
 * fetched until client is set.
 */
package com.ixsavo.config

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.android.absbase.AppContext
import com.android.absbase.helper.log.LogHelper
import com.android.absbase.service.JobAssignmentService
import com.android.absbase.utils.DebugChecker
import com.android.absbase.utils.PrefStore
import com.M.M.appcache.IdDataRequester
import com.ixsavo.config.AbstractRuleSet
import java.lang.ref.SoftReference
import org.json.JSONObject

class RemoteConfigManager private constructor() {

    companion object {
        private val CLASS_TAG = RemoteConfigManager::class.java.name
        private const val PREFS_NAME = "scconfig"
        private const val CACHE_EXPIRY_MS = 5 * 60 * 1000L // 5分钟

        private val instance: RemoteConfigManager = RemoteConfigManager()

        @JvmStatic
        fun getInstance(): RemoteConfigManager = instance
        private const val UTM_SOURCE_KEY = "keyssIUM"

        @JvmStatic
        val utmSource: String
            get() = PrefStore.getStore(PrefStore.getDefaultSpName()).getString(UTM_SOURCE_KEY, "") ?: ""

        @JvmStatic
        fun setUtmSource(utm_source: String) {
            PrefStore.getStore(PrefStore.getDefaultSpName()).putString(UTM_SOURCE_KEY, utm_source)
        }

        @JvmStatic
        fun fetchPendingConfigs(manager: RemoteConfigManager) {
            manager.requestPending(false)
        }
    }

    interface ConfigListener {
        fun onConfigUpdated()
    }

    var client: IdDataRequester? = null

    /**
     * One listener per config id: registering another for the same id replaces it. It is called
     * from applyRemoteJson after that id's JSON is stored.
     */
    val listeners: MutableMap<Int, ConfigListener> = LinkedHashMap()
    /**
     * requestPending fetches these ids again; this class only adds to the set and never removes
     * from it.
     */
    private val pendingIds = HashSet<Int>()

    /**
     * Server time from the last successful answer; because it starts at 0, the first getConfig
     * with a positive lastUpdated triggers a new fetch.
     */
    private var serverTime: Long = 0L
    /**
     * Both caches are soft references that the collector may clear; they are then rebuilt empty
     * and filled again from preferences.
     */
    private var jsonCache = SoftReference<MutableMap<String, String>?>(null) //缓存RemoteConfig JSON
    private var configCache = SoftReference<SparseArray<AbstractRuleSet<*>>?>(null) //缓存Config解析结果

    fun addPendingIds(vararg ids: Int) {
        ids.forEach { id ->
            pendingIds += id
        }
    }

    fun requestPending(forceRefresh: Boolean) {
        if (pendingIds.size != 0) {
            requestConfigs(forceRefresh, *pendingIds.toIntArray())
        }
    }

    /**
     * The fetch started here does not wait, so this call still answers from what is cached. If the
     * cached set is of a class other than cls, the result is null and nothing is parsed again.
     * Only the first rule of the set is returned.
     */
    fun <TConfig : AbstractRuleSet.RuleConfig, T : AbstractRuleSet<TConfig>> getConfig(configId : Int, cls: Class<T>): TConfig? {
        var cfg: AbstractRuleSet<*>? = null
        client?.let {
            val localConfigTime = serverTime
            val remoteUpdateTime = it.lastUpdated
            if (remoteUpdateTime > localConfigTime) {
                requestPending(false)
            }

            var sparseCache = configCache.get()
            if (sparseCache == null) {
                sparseCache = SparseArray()
                configCache = SoftReference(sparseCache)
            }
            cfg = sparseCache.get(configId)

            if (cfg == null) {//未解析 重新解析
                val cfgKey = configId.toString()

                val cached = jsonCache.get()
                var loaded = cached?.get(cfgKey)
                if (loaded == null) {//未返回缓存数据
                    loaded = AppContext.getContext().getSharedPreferences(
                        PREFS_NAME,
                        Context.MODE_PRIVATE
                    ).getString(cfgKey, null)

                    if (loaded != null) {
                        cacheConfig(cfgKey, loaded, false)//缓存已持久化数据
                    } else {//持久化未返回 重新请求
                        // Nothing is stored for this id, so a fetch starts and loaded is set to
                        // empty, which makes this call return null.
                        requestConfigs(false, configId)
                        loaded = ""
                    }
                }
                if (loaded != null && !TextUtils.isEmpty(loaded)) {
                    cfg = AbstractRuleSet.RULE_FACTORY.createFromJson(
                        configId, loaded,
                        cls
                    )
                    if (cfg != null) {
                        sparseCache.put(configId, cfg!!)
                    }
                }
            }
            if (cfg != null && !TextUtils.equals(cfg!!.javaClass.name, cls.name)) {//缓存校验
                cfg = null
            }
        }

        cfg?.let {
            it.rules?.let { rls ->
                if (rls.size > 0) {
                    @Suppress("UNCHECKED_CAST")
                    return rls[0] as TConfig
                }
            }
        }

        return null
    }

    private fun cacheConfig(key: String, cfgStr: String, flush: Boolean) {//缓存Json
        var cached = jsonCache.get()
        if (cached == null) {
            cached = HashMap()
            jsonCache = SoftReference(cached)
        }
        cached[key] = cfgStr
        // flush is false when the text already came from preferences, so the same value is not
        // written back.
        if (flush) {//持久化Json
            val sp = AppContext.getContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
            sp.putString(key, cfgStr)
            sp.apply()
        }
    }

    private fun requestConfigs(forceRefresh: Boolean, vararg ids: Int) {
        val listener = object : IdDataRequester.ResultListener {
            override fun onSuccess(json: JSONObject, serverTime: Long, ) {
                this@RemoteConfigManager.serverTime = serverTime
                this@RemoteConfigManager.applyRemoteJson(json)
            }

            override fun onError(error: IdDataRequester.ErrorCode) {
                if (DebugChecker.isDebuggable()) {
                    LogHelper.verbose(CLASS_TAG, "error:" + error.message)
                }
            }
        }
        // Without a client or ids, the error only reaches the log, and only in debuggable builds.
        if (client == null) {
            listener.onError(IdDataRequester.ErrorCode.noInit)
            return
        }
        if (ids.size == 0) {
            listener.onError(IdDataRequester.ErrorCode.invalidParams)
            return
        }
        val cfg =
            IdDataRequester.RequestConfig(listener)
        cfg.ids = ids.clone()

        cfg.forceRefresh = forceRefresh
        client?.request(cfg)
    }

    private fun applyRemoteJson(json: JSONObject) {//解析远程Json 并缓存
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                val cfg = json.optJSONObject(key) ?: continue

                val cfgStr = cfg.toString()
                cacheConfig(key, cfgStr, true)

                // A key that is not a number is still stored, but parseInt throws and the
                // exception is swallowed, so that key gets no eviction and no notification.
                val keyInt = Integer.parseInt(key)
                // The rules parsed from the old JSON are dropped, so getConfig parses the new one.
                configCache.get()?.remove(keyInt)
                val listener = listeners[keyInt]
                listener?.onConfigUpdated()
            } catch (e: Exception) {

            }

        }
    }

    class RefreshTask : JobAssignmentService.JobAssignmentTask {
        private var lastRunTime = 0L

        /**
         * Two hours: 2 * 60 * 60 * 1000 = 7,200,000 ms.
         */
        override val interval: Long
            get() = 2 * 60 * 60 * 1000L

        override fun shouldRun(): Boolean {
            // lastRunTime starts at 0, so the first check always passes. It is set after the fetch
            // starts and is kept per task instance.
            return System.currentTimeMillis() - lastRunTime > interval
        }

        override fun run() {
            fetchPendingConfigs(RemoteConfigManager.instance)
            lastRunTime = System.currentTimeMillis()
        }
    }

}
