/*
 * Every overload funnels into log(event, keyValues), which builds one insertion-ordered attribute
 * map and makes a single Analytics call. The vararg and array overloads differ only in how callers
 * pass the pairs.
 */
package com.talmetec

/**
 * Logs an event through [Analytics] in the forms the callers use: a category and an event, or an event
 * alone, with attributes given as a flat key/value list read in pairs (a key left without a value is
 * dropped). A category and an event are logged as the event "category_event".
 */
object EventLogger {

    @JvmStatic
    fun log(category: String, event: String, vararg keyValues: String) {
        log("${category}_$event", arrayOf(*keyValues))
    }

    @JvmStatic
    @JvmName("logArray")
    fun log(category: String, event: String, keyValues: Array<String>) {
        log("${category}_$event", keyValues)
    }

    @JvmStatic
    fun log(event: String, keyValues: Array<String>) {
        val attributes = LinkedHashMap<String, String>()
        // The range stops before the last index, so a trailing key with no value is skipped:
        // ["a","1","b"] gives {a=1}, and an empty array gives no attributes. A repeated key
        // overwrites the earlier value but keeps its first position.
        for (i in 0 until keyValues.size - 1 step 2) {
            attributes[keyValues[i]] = keyValues[i + 1]
        }
        Analytics.logEventWithAttributes(event, attributes)
    }

    @JvmStatic
    fun logEvent(category: String, event: String, keyValues: Array<String>) {
        log(category, event, keyValues)
    }

    @JvmStatic
    fun logEvent(event: String, vararg keyValues: String) {
        log(event, arrayOf(*keyValues))
    }
}
