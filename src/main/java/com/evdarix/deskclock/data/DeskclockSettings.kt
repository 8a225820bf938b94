/*
 * Typed accessors over one preference store for the desk clock's persisted choices and one-time
 * flags. Each getter reads a fixed key with a default that applies until the matching setter or
 * mark call writes it, and every call fetches the store anew through getStore rather than caching
 * it. The daily counter is the only value with logic: its getter may write to the store, so
 * reading it has side effects.
 */
package com.evdarix.deskclock.data

import android.graphics.Color
import com.android.absbase.utils.DateUtils
import com.android.absbase.utils.PrefStore

object DeskclockSettings {
    /**
     * Returns -1 until a brightness has been stored.
     */
    val bedsideBrightness: Int
        get() = getStore().getInt("bedside_brightness", -1)

    fun setBedsideBrightness(value: Int) {
        getStore().putInt("bedside_brightness", value)
    }

    /**
     * Defaults to true, so the tip counts as needed until markBedsideTipShown stores false.
     */
    fun isBedsideTipNeeded(): Boolean {
        return getStore().getBoolean("bedside_need_show_tip", true)
    }

    fun markBedsideTipShown() {
        getStore().putBoolean("bedside_need_show_tip", false)
    }

    fun hasShownThemeStore(): Boolean {
        return getStore().getBoolean("theme_store_shown", false)
    }

    fun setThemeStoreShown() {
        getStore().putBoolean("theme_store_shown", true)
    }

    val bedsideColor: Int
        get() = getStore().getInt("bedside_color", Color.WHITE)

    fun setBedsideColor(color: Int) {
        getStore().putInt("bedside_color", color)
    }

    fun is24HourMode(): Boolean {
        return getStore().getBoolean("is_24_hour_mode", false)
    }

    fun set24HourMode(enabled: Boolean) {
        getStore().putBoolean("is_24_hour_mode", enabled)
    }

    /**
     * Defaults to 300000 ms, five minutes, as does bedsideCartoonTime below.
     */
    val bedsideStandbyTime: Long
        get() = getStore().getLong("bedside_standby_time", 300000L)

    val bedsideCartoonTime: Long
        get() = getStore().getLong("bedside_cartoon_time", 300000L)

    /**
     * A stored null comes back as an empty string, so callers never see null.
     */
    var storedLabel: String
        get() = getStore().getString("cm_lo_ddkkdkf", "") ?: ""
        set(label) {
            getStore().putString("cm_lo_ddkkdkf", label)
        }

    var selectedThemePackage: String
        get() = getStore().getString("cm_lt_dkekkf", "") ?: ""
        set(text) {
            getStore().putString("cm_lt_dkekkf", text)
        }

    // Returns the stored count, resetting it to zero when the stored day is not today.
    var dailyCount: Int
        get() {
            val now = System.currentTimeMillis()
            // A missing stored day (0) is seeded with the current time, so the first read counts
            // as the same day and returns the stored count.
            var today = getStore().getLong("cm_loat_dkekf", 0L)
            if (today == 0L) {
                today = System.currentTimeMillis()
                getStore().putLong("cm_loat_dkekf", today)
            }
            // When the stored day is not today, the stored count is overwritten with 0 and the
            // stored day moves to today before returning.
            return if (!DateUtils.isSameDay(now, today)) {
                getStore().putInt("cm_oacod_diksal", 0)
                getStore().putLong("cm_loat_dkekf", now)
                0
            } else {
                getStore().getInt("cm_oacod_diksal", 0)
            }
        }
        set(count) {
            // The setter leaves the stored day unchanged, so a count written on a new day before
            // any read is cleared by the next read.
            getStore().putInt("cm_oacod_diksal", count)
        }

    fun isChangeThemeTipDone(): Boolean {
        return getStore().getBoolean("cm_cct_dkdkf", false)
    }

    fun markChangeThemeTipDone() {
        getStore().putBoolean("cm_cct_dkdkf", true)
    }

    fun isStsDone(): Boolean {
        return getStore().getBoolean("cm_sts_dkdkek", false)
    }

    fun markStsDone() {
        getStore().putBoolean("cm_sts_dkdkek", true)
    }

    fun isPrivacyAccepted(): Boolean {
        return getStore().getBoolean("cm_h_c_p_dkdkddk", false)
    }

    fun markPrivacyAccepted() {
        getStore().putBoolean("cm_h_c_p_dkdkddk", true)
    }

    /**
     * Resolved on every call from the store registered under PrefStore's default name.
     */
    private fun getStore(): PrefStore {
        return PrefStore.getStore(PrefStore.getDefaultSpName())
    }
}
