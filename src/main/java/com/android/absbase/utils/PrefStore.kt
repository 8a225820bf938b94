/*
 * Wraps named SharedPreferences, with a factory that caches each loaded instance behind a soft
 * reference so repeated lookups by name reuse it until the garbage collector clears it. The single
 * put methods each write through their own editor and apply at once. By contrast, edit(),
 * putString with an editor, and the nested Editor let a caller gather several writes in one
 * SharedPreferences.Editor and finish it with PrefStoreFactory.apply. Reads go straight to the
 * wrapped preferences with defaults supplied by the caller.
 */
package com.android.absbase.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import com.android.absbase.AppContext
import java.lang.ref.SoftReference

class PrefStore {

    private val name: String
    private val preferences: SharedPreferences

    /**
     * Private, so instances come only from getStore and getDefaultStore.
     */
    private constructor(preferences: SharedPreferences, name: String) {
        this.preferences = preferences
        this.name = name
    }

    companion object PrefStoreFactory {

        private const val DEFAULT_MODE = Context.MODE_WORLD_READABLE
        /**
         * Keyed by preferences name; values are soft references, so an entry can outlive the
         * instance it pointed to.
         */
        private val cache = HashMap<String, SoftReference<SharedPreferences>>()

        private var mode = 2

        private var defaultSpName: String = "PrefCommon"

        fun getDefaultSpName(): String = defaultSpName

        @JvmStatic
        fun apply(editor: SharedPreferences.Editor) {
            editor.apply()
        }

        /**
         * Every call builds a new PrefStore, but calls with the same name share one cached
         * SharedPreferences while its reference holds.
         */
        fun getStore(spName: String): PrefStore {
            var preferences: SharedPreferences? = null
            if (cache.containsKey(spName)) {
                preferences = cache[spName]?.get()
            }
            // Reload when never cached or when the soft reference was cleared
            if (preferences == null) {
                preferences = AppContext.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)
                cache[spName] = SoftReference(preferences)
            }
            return PrefStore(preferences!!, spName)
        }

        /**
         * Below API 24 the default name is built by hand, so package com.example.app gives
         * com.example.app_preferences.
         */
        fun getDefaultStore(): PrefStore {
            val context = AppContext.getContext()
            return getStore(if (Build.VERSION.SDK_INT >= 24) {
                PreferenceManager.getDefaultSharedPreferencesName(context)
            } else context.packageName + "_preferences")
        }
    }

    fun edit(): SharedPreferences.Editor = preferences.edit()

    /**
     * Writes only into the caller's editor and commits nothing; the caller must still apply it.
     */
    fun putString(editor: SharedPreferences.Editor, key: String, value: String): PrefStore {
        editor.putString(key, value)
        return this
    }

    /**
     * Each put call here opens its own editor and writes asynchronously via apply(). Successive calls
     * are not batched together.
     */
    fun putBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

    fun putInt(key: String, value: Int) = edit().putInt(key, value).apply()

    fun putLong(key: String, value: Long) = edit().putLong(key, value).apply()

    fun putString(key: String, value: String) = edit().putString(key, value).apply()

    fun getString(key: String, default: String?): String? = preferences.getString(key, default)

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun getInt(key: String, default: Int): Int = preferences.getInt(key, default)

    /**
     * Returns -1 when the key is absent and no default is given.
     */
    fun getLong(key: String, default: Long = -1L): Long = preferences.getLong(key, default)


    /**
     * Collects puts on one editor taken from the store at construction and never applies it, so
     * pass its editor field to PrefStoreFactory.apply.
     */
    class Editor {

        private val store: PrefStore
        @JvmField
        val editor: SharedPreferences.Editor

        private val mode = PrefStore.mode

        private constructor(store: PrefStore) {
            this.store = store
            this.editor = store.edit()
        }

        companion object PrefEditorFactory {
            fun create(sp: PrefStore): Editor = Editor(sp)
        }

        fun putBoolean(key: String, value: Boolean): Editor {
            editor.putBoolean(key, value)
            return this
        }

        fun putString(key: String, value: String): Editor {
            editor.putString(key, value)
            return this
        }

        fun putInt(key: String, value: Int): Editor {
            editor.putInt(key, value)
            return this
        }

        fun putLong(key: String, value: Long): Editor {
            editor.putLong(key, value)
            return this
        }
    }
}
