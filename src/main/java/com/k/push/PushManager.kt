/*
 * Routes incoming push messages from one provider to the rest of the app. init stores the debug
 * flag, initializes the provider and registers a private MessageHandler as its listener, so it
 * must run before any message can be handled. The handler reads the message's "type": an "update"
 * message is turned into an UpdateInfo that is saved to the default PrefStore and then handed to
 * AppUpdateManager to reload and possibly show; any other type is rebroadcast as a local intent.
 * PushMessage wraps a Bundle of trimmed strings and parses ints, booleans and int lists on read,
 * falling back to caller defaults.
 */
package com.k.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import com.talmetec.flurry.MarketingPushProvider
import com.android.absbase.AppContext
import com.android.absbase.utils.FlagUtils
import com.android.absbase.utils.PrefStore
import com.soldafen.AppUpdateManager
import com.soldafen.UpdateInfo

object PushManager {
    /**
     * Created once, when the object is first touched; getSdk hands back this same instance.
     */
    private val sdk:PushService = MarketingPushProvider()

    fun getSdk():PushService {
        return sdk
    }

    private var broadcastAction:String = "broadcast_action_push_message"
    private var debugEnabled:Boolean = false

    /**
     * The order is the debug flag, then provider setup, then the listener; calling init again
     * registers a fresh MessageHandler.
     */
    fun init(context: Context, apiKey: String, debug:Boolean) {
        debugEnabled = debug
        sdk.init(context, apiKey, debug)
        sdk.setListener(MessageHandler())

    }

    /**
     * Receivers subscribe per type: for type "promo" the action is
     * "broadcast_action_push_message_type_promo". Every bundle entry is copied as a string extra,
     * and LocalBroadcastManager delivers only inside this app's process.
     */
    fun sendMessage(type:String, msg:PushMessage) {
        val broadcast = LocalBroadcastManager.getInstance(AppContext.getContext())
        val intent = Intent(broadcastAction + "_type_" + type)
        val keys:Set<String> = msg.bundle.keySet()
        for (key in keys) {
            intent.putExtra(key, msg.getString(key, ""))
        }
        broadcast.sendBroadcast(intent)
    }



    /**
     * The contract the sdk field's provider fulfils; init forwards its arguments here unchanged.
     */
    interface PushService {
        fun init(context: Context, apiKey: String, debug:Boolean)
        fun setListener(listener: MessageListener)
    }

    /**
     * In MessageHandler, handleMessage returns 1 when it consumed a typed message and 0 otherwise.
     */
    interface MessageListener {
        fun onMessageReceived(msg:PushMessage)
        fun handleMessage(msg: PushMessage): Int
        fun interceptMessage(msg: PushMessage): Int
    }


    /**
     * onMessageReceived and interceptMessage do nothing, so all routing happens in handleMessage.
     */
    private class MessageHandler:MessageListener {
        override fun onMessageReceived(msg: PushMessage) {}

        override fun interceptMessage(msg: PushMessage): Int {
            return 0
        }

        override fun handleMessage(msg: PushMessage): Int {
            // A missing or empty type skips both update handling and rebroadcast and falls through
            // to the final branch.
            val type = msg.getString(PushMessage.CommonKeys.typeKey, "")
            if (!TextUtils.isEmpty(type)) {
                if (TextUtils.equals(type, PushMessage.UpdateKeys.updateKey)) {
                    val newUpdateInfo = UpdateInfo()
                    // Each field keeps the UpdateInfo default when its key is absent or
                    // unparseable, e.g. version "12a" leaves versionCode unchanged.
                    newUpdateInfo.title = msg.getString(UpdateInfo.titleKey, newUpdateInfo.title)
                    newUpdateInfo.message = msg.getString(UpdateInfo.bodyKey, newUpdateInfo.message)
                    newUpdateInfo.versionCode = msg.getInt(UpdateInfo.versionKey, newUpdateInfo.versionCode)
                    newUpdateInfo.url = msg.getString(UpdateInfo.urlKey, newUpdateInfo.url)
                    newUpdateInfo.packageName = msg.getString(UpdateInfo.packageNameKey, newUpdateInfo.packageName)
                    newUpdateInfo.forceUpdate = msg.getBoolean(UpdateInfo.forciblyKey, newUpdateInfo.forceUpdate)
                    newUpdateInfo.silent = msg.getBoolean(UpdateInfo.silentKey, newUpdateInfo.silent)
                    newUpdateInfo.okText = msg.getString(UpdateInfo.okTextKey, newUpdateInfo.okText)
                    newUpdateInfo.showCount = msg.getInt(UpdateInfo.freqKey, newUpdateInfo.showCount)
                    newUpdateInfo.cancelText = msg.getString(UpdateInfo.cancelTextKey, newUpdateInfo.cancelText)
                    newUpdateInfo.scene = msg.getString(UpdateInfo.sceneKey, newUpdateInfo.scene)
                    // -1 marks a missing or invalid value, which keeps the default intervalMs. A
                    // value of 30 becomes 30 * 60000 = 1,800,000 ms.
                    val showInterval = msg.getInt(UpdateInfo.showIntervalKey, -1)
                    if (showInterval != -1) {
                        // the interval arrives in minutes
                        newUpdateInfo.intervalMs = showInterval * 60000L
                    }
                    // For "0,1", 2 and then 4 are merged into the existing flags through
                    // FlagUtils.combine; other numbers such as 5 are ignored. An absent key, or
                    // one with no parseable entry, gives an empty list and sets flags to exactly
                    // 2.
                    val flags = msg.getIntList(UpdateInfo.flagsKey, ArrayList())
                    if (flags.isNotEmpty()) {
                        // 0 and 1 in the message select the flag bits 2 and 4
                        for (flag in flags) {
                            if (flag == 0) {
                                newUpdateInfo.flags = FlagUtils.combine(
                                    newUpdateInfo.flags,
                                    2
                                )
                            } else if (flag == 1) {
                                newUpdateInfo.flags =
                                    FlagUtils.combine(newUpdateInfo.flags, 4)
                            }
                        }
                    } else {
                        newUpdateInfo.flags = 2
                    }

                    // Each field is stored under UpdateInfo.getKeyOf of its key and committed in
                    // one apply. This runs before loadUpdateInfo and showIfNeeded are called.
                    PrefStore.Editor.PrefEditorFactory.create(PrefStore.PrefStoreFactory.getDefaultStore())
                        .putBoolean(UpdateInfo.getKeyOf(UpdateInfo.forceUpdateKey), newUpdateInfo.forceUpdate)
                        .putString(UpdateInfo.getKeyOf(UpdateInfo.packageNameKey), newUpdateInfo.packageName)
                        .putString(UpdateInfo.getKeyOf(UpdateInfo.messageKey), newUpdateInfo.message)
                        .putString(UpdateInfo.getKeyOf(UpdateInfo.titleKey), newUpdateInfo.title)
                        .putString(UpdateInfo.getKeyOf(UpdateInfo.urlKey), newUpdateInfo.url)
                        .putInt(UpdateInfo.getKeyOf(UpdateInfo.versionCodeKey), newUpdateInfo.versionCode)
                        .putInt(UpdateInfo.getKeyOf(UpdateInfo.showCountKey), newUpdateInfo.showCount)
                        .putBoolean(UpdateInfo.getKeyOf(UpdateInfo.silentKey), newUpdateInfo.silent)
                        .putString(UpdateInfo.getKeyOf(UpdateInfo.okTextKey), newUpdateInfo.okText)
                        .putString(UpdateInfo.getKeyOf(UpdateInfo.cancelTextKey), newUpdateInfo.cancelText)
                        .putString(UpdateInfo.getKeyOf(UpdateInfo.sceneKey), newUpdateInfo.scene)
                        .putInt(UpdateInfo.getKeyOf(UpdateInfo.flagsKey), newUpdateInfo.flags)
                        .putLong(UpdateInfo.getKeyOf(UpdateInfo.intervalMsKey), newUpdateInfo.intervalMs)
                        .editor.apply()


                    AppUpdateManager.instance.loadUpdateInfo()
                    AppUpdateManager.showIfNeeded(AppUpdateManager.instance, AppContext.getContext())

                } else {
                    // Every non-update type is rebroadcast, and both typed paths return 1.
                    PushManager.sendMessage(type, msg)
                }
                return 1
            } else {
                // Untyped messages are read for title, body and style, and 0 is returned.
                val title = msg.getString(PushMessage.CommonKeys.titleKey, "")
                val body = msg.getString(PushMessage.CommonKeys.bodyKey, "")
                val style = msg.getString(PushMessage.CommonKeys.styleKey, "")
                return 0
            }
        }
    }




    /**
     * Values are stored only as strings and converted to other types on each read.
     */
    class PushMessage {
        internal val bundle = Bundle()

        fun put(key:String, value:String) : PushMessage {
            // Both key and value lose leading and trailing characters up to and including space,
            // so " url " is stored under "url".
            bundle.putString(key.trim { it <= ' ' }, value.trim { it <= ' ' })
            return this
        }

        /**
         * A key that is absent returns defaultValue.
         */
        fun getString(key: String, defaultValue: String) : String{
            return bundle.getString(key, defaultValue)
        }

        /**
         * Empty, absent or non-numeric text gives the default: " 42 " yields 42, while "4x" yields
         * defaultValue.
         */
        fun getInt(key:String, defaultValue: Int) : Int {
            val value = getString(key, "")
            return IntParser.parseInt(value, defaultValue)
        }

        /**
         * The match is case-sensitive: "true", "1" and "t" give true; "false", "0" and "f" give
         * false; "TRUE" or "yes" gives defaultValue.
         */
        fun getBoolean(key: String, defaultValue: Boolean) : Boolean {
            val value = getString(key, "")
            if (value.isEmpty()) {
                return defaultValue
            } else {
                val realValue = value.trim { it <= ' ' }
                if (TextUtils.equals(realValue, CommonKeys.trueValue)
                    || TextUtils.equals(realValue, "1")
                    || TextUtils.equals(realValue, "t")) {
                    return true
                } else if (TextUtils.equals(realValue, CommonKeys.falseValue)
                    || TextUtils.equals(realValue, "0")
                    || TextUtils.equals(realValue, "f")) {
                    return false
                } else {
                    return defaultValue
                }
            }
        }

        /**
         * "1, 2,,x" splits on commas with surrounding whitespace into "1", "2", "" and "x"; only
         * trailing empty pieces are dropped, and pieces that fail to parse are skipped, giving [1,
         * 2]. A non-empty value with no valid numbers returns an empty list, not defaultValue.
         */
        fun getIntList(key:String, defaultValue: List<Int>):List<Int> {
            val value = getString(key, "")
            if (value.isEmpty()) {
                return defaultValue
            } else {
                val realValue = value.trim { it <= ' ' }
                val subValues = realValue.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }
                val retIntList = ArrayList<Int>()
                for (subValue in subValues) {
                    try {
                        val value = subValue.toInt()
                        retIntList.add(value)
                    } catch (ignore: Exception) {}
                }
                return retIntList
            }

        }

        /**
         * Bundle keys shared by every message kind; trueValue and falseValue are the word forms
         * that getBoolean accepts.
         */
        interface CommonKeys {
            companion object {
                val titleKey = "title"
                val bodyKey = "body"
                val styleKey = "style"
                val typeKey = "type"
                val msgIdKey = "msgid"
                val silentKey = "silent"
                val trueValue = "true"
                val falseValue = "false"
            }
        }

        /**
         * updateKey is the "type" value that selects update handling; the other keys name that
         * message's fields.
         */
        interface UpdateKeys : CommonKeys {
            companion object {
                val updateKey = "update"
                val forciblyKey = "forcibly"
                val packageNameKey = "packagename"
                val urlKey = "url"
                val versionKey = "version"
                val freqKey = "freq"
                val okTextKey = "oktext"
                val cancelTextKey = "canceltext"
                val sceneKey = "scene"
                val showIntervalKey = "showinterval"
            }
        }

        /**
         * Named companion IntParser, so getInt can call IntParser.parseInt.
         */
        companion object IntParser {
            private const val DST_MSG = "dst_msg"

            /**
             * Surrounding whitespace is trimmed before parsing, and any parse failure, including
             * overflow past Int range, returns defValue.
             */
            fun parseInt(value: String, defValue: Int): Int {
                if (value.isEmpty()) return defValue
                return try {
                    value.trim { it <= ' ' }.toInt()
                } catch (ignore: Exception) {
                    defValue
                }

            }
        }
    }
}
