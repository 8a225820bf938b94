/*
 * Thin wrapper over a ConcurrentHashMap, so entries can be shared across threads.
 */
package com.ads.cache

import java.util.concurrent.ConcurrentHashMap

class ObjectCache {

    internal val store = ConcurrentHashMap<String, Any>()

    operator fun get(key: String): Any? = if (store.containsKey(key)) store[key] else null

    fun remove(key: String) = store.remove(key)

}
