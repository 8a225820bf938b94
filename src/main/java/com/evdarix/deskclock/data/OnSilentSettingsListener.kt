/*
 * A single-method callback; implementers receive the new silent setting each time it changes.
 */
package com.evdarix.deskclock.data

/**
 * Told when the setting that keeps alarms from being heard changes; null means none does.
 */
interface OnSilentSettingsListener {
    fun onSilentSettingChanged(setting: DataModel.SilentSetting?)
}
