/*
 * Records each event twice. log appends it to events as the list [category, name, k1, v1, ...] and
 * then forwards the same arguments to com.talmetec.EventLogger. track is just another name for
 * log.
 */
package com.stats

/**
 * The ad layer's event log: each event is a category, a name and key/value pairs, kept in memory and
 * handed to the analytics tracker.
 */
object EventLogger {
    @JvmField
    val events = java.util.concurrent.CopyOnWriteArrayList<List<String>>()

    @JvmStatic
    fun log(category: String, name: String, vararg kv: String) {
        events.add(listOf(category, name) + kv)
        com.talmetec.EventLogger.log(category, name, *kv)
    }

    @JvmStatic
    fun track(category: String, event: String, vararg attrs: String) {
        log(category, event, *attrs)
    }
}
