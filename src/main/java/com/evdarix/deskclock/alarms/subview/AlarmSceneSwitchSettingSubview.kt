/*
 * Shows and edits the airplane mode, wifi and bluetooth switch states of a scene as a clickable
 * title. Each state starts at NONE. setAdditional reads the states from a comma-separated
 * "key:value" string, and getAdditional writes them back in the same order. Tapping the title
 * opens the switch dialog, whose callback stores the three returned ints. Both paths then rebuild
 * the title through refreshTitle, which leaves the initial prompt text in place while all three
 * states are NONE.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.android.absbase.helper.log.LogHelper
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ui.AlarmDialogs

class AlarmSceneSwitchSettingSubview @JvmOverloads constructor(context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : BaseSetAlarmTitleSubview(context, attrs, defStyleAttr),
        View.OnClickListener {

	private val tag = AlarmSceneSwitchSettingSubview::class.java.simpleName

	/**
	 * Keeps the last string passed to setAdditional; getAdditional builds its result from the
	 * state fields, not from this string.
	 */
	private var additional: String = ""

	/**
	 * -1 marks a switch as unset, 1 as on and 0 as off.
	 */
	val NONE = -1
	val ON = 1
	val OFF = 0

	/**
	 * These start unset and are replaced either by setAdditional or by a dialog result.
	 */
	var airBitSet = NONE
	var wifiBitSet = NONE
	var bluetoothBitSet = NONE

	override fun initViews() {
		super.initViews()

		mTvTitle?.setText(R.string.scene_edit_select_switch)
		mTvTitle?.setOnClickListener(this)
		// Multi-line is needed so the wifi and bluetooth entries can sit on separate lines.
		mTvTitle?.setSingleLine(false)
		// INVISIBLE hides the icon but keeps its layout space.
		mIcon?.visibility = View.INVISIBLE
	}

	fun setAdditional(additional: String) {
		this.additional = additional
		if (!TextUtils.isEmpty(additional)) {
			// Three comma-separated "key:value" entries: wifi, airplane mode, bluetooth
			val array = additional.split(",")
			// With fewer than three entries the states stay unchanged. Entries are matched by
			// position, and the key text is ignored: "wifi:1,air:-1,bluetooth:0" gives wifi 1, air
			// NONE and bluetooth 0.
			if (array.size >= 3) {
				val wifi = array[0]
				val air = array[1]
				val bluetooth = array[2]
				// A missing colon or a non-numeric value throws. Since the order is air, wifi,
				// bluetooth, any state assigned before the failure keeps its new value.
				try {
					airBitSet = air.split(":")[1].toInt()
					wifiBitSet = wifi.split(":")[1].toInt()
					bluetoothBitSet = bluetooth.split(":")[1].toInt()
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		}
		// This runs even for an empty string, so the title always matches the current states.
		refreshTitle(airBitSet, wifiBitSet, bluetoothBitSet)
	}

	/** The states in the form setAdditional reads: "wifi:W,air:A,bluetooth:B". */
	fun getAdditional(): String = "wifi:$wifiBitSet,air:$airBitSet,bluetooth:$bluetoothBitSet"

	override fun onClick(v: View?) {
		AlarmDialogs.showSwitchSettingDialog(context, airBitSet, wifiBitSet, bluetoothBitSet,
				object : AlarmDialogs.ResultCallback {
			override fun onResult(vararg obj: Any?) {
				// A non-Int result throws ClassCastException, which is caught here; any earlier
				// assignments stay in place.
				try {
					if (obj.size >= 3) {
						airBitSet = obj[0] as Int
						wifiBitSet = obj[1] as Int
						bluetoothBitSet = obj[2] as Int
						refreshTitle(airBitSet, wifiBitSet, bluetoothBitSet)
						LogHelper.debug(tag, "air:${obj[0]} wifi:${obj[1]} bluetooth:${obj[2]}")
					}
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		})
	}

	fun setTitleSingleLine(singleLine: Boolean) {
		mTvTitle?.setSingleLine(singleLine)
	}

	private fun refreshTitle(air: Int, wifi: Int, bluetooth: Int) {
		// When all three are NONE the title is left untouched.
		if (air != NONE || wifi != NONE || bluetooth != NONE) {
			val switchArray = StringBuilder()
			// Airplane mode takes precedence: when it is set, only it is shown. Any value other
			// than OFF is shown as on.
			if (air != NONE) {
				when (air) {
					OFF -> {
						switchArray.append(context.getString(R.string.switch_off))
						switchArray.append(context.getString(R.string.air_mode))
					}
					else -> {
						switchArray.append(context.getString(R.string.switch_on))
						switchArray.append(context.getString(R.string.air_mode))
					}
				}
				mTvTitle?.text = switchArray.toString()
			} else {
				if (wifi != NONE) {
					// Wifi values other than ON or OFF add no text, but the line break is still
					// appended.
					when (wifi) {
						OFF -> {
							switchArray.append(context.getString(R.string.switch_off))
							switchArray.append(context.getString(R.string.wifi))
						}
						ON -> {
							switchArray.append(context.getString(R.string.switch_on))
							switchArray.append(context.getString(R.string.wifi))
						}
					}
					switchArray.append("\n")
				}
				// Reaching the else branch means wifi is set, because the all-NONE case is
				// excluded above, so a trailing break is always there to delete. For example, wifi
				// ON with bluetooth OFF gives the on text plus wifi, a break, then the off text
				// plus bluetooth.
				if (bluetooth != NONE) {
					when (bluetooth) {
						OFF -> {
							switchArray.append(context.getString(R.string.switch_off))
							switchArray.append(context.getString(R.string.bluetooth))
						}
						ON -> {
							switchArray.append(context.getString(R.string.switch_on))
							switchArray.append(context.getString(R.string.bluetooth))
						}
					}
				} else {
					// Drop the trailing line break left after the wifi entry
					switchArray.deleteCharAt(switchArray.length - 1)
				}
				mTvTitle?.text = switchArray.toString()
			}
		}
	}
}
