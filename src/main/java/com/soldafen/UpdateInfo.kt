/*
 * A mutable holder for one update offer, with a default for each field a message leaves out. The
 * companion names the push-message keys the offer is parsed from, plus extra keys for stored
 * fields that have no message key. getKeyOf prefixes any of these to form the pref key.
 */
package com.soldafen

/**
 * An update offered by a push message and stored for [AppUpdateManager]: the message keys it is read
 * from, and its pref keys ([getKeyOf] of a key).
 */
class UpdateInfo {
    var packageName = ""
    var message = ""
    var title = ""
    var url = ""
    /**
     * When true, the offer is not limited by showCount.
     */
    var forceUpdate = false
    // how many more times a non-forced update is shown
    var showCount = 1
    /**
     * Stays 0 until it is set.
     */
    var updateTime = 0L
    var versionCode = 0
    var msgId = ""
    var okText = ""
    var cancelText = ""
    var flags = 0
    // -1: the default interval
    var intervalMs = -1L
    var silent = false
    var scene = ""

    companion object {
        // keys of the push message
        const val titleKey = "title"
        const val bodyKey = "body"
        const val versionKey = "version"
        const val urlKey = "url"
        const val packageNameKey = "packagename"
        const val forciblyKey = "forcibly"
        const val silentKey = "silent"
        const val okTextKey = "oktext"
        const val freqKey = "freq"
        const val cancelTextKey = "canceltext"
        const val sceneKey = "scene"
        const val showIntervalKey = "showinterval"
        const val flagsKey = "flags"

        // keys of the stored fields that have no message key of the same name
        const val messageKey = "message"
        const val forceUpdateKey = "forceupdate"
        const val showCountKey = "showcount"
        const val updateTimeKey = "updatetime"
        const val versionCodeKey = "versioncode"
        const val msgIdKey = "msgid"
        const val intervalMsKey = "intervalms"

        /**
         * Plain concatenation, so message keys and stored-field keys share one pref namespace; for
         * example, getKeyOf(urlKey) gives "update_info_url".
         */
        fun getKeyOf(key: String): String = "update_info_$key"
    }
}
