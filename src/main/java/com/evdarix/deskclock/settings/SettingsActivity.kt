package com.evdarix.deskclock.settings

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.evdarix.deskclock.BaseActivity
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.data.DeskclockSettings
import com.evdarix.deskclock.plugin.clockface.ThemeStoreDialog

/**
 * The clock settings the app reads: 24-hour mode and the main screen's clock style. A change
 * returns RESULT_OK, so the main screen that opened this for a result redraws its clock. Below
 * them, the two entries the drop-down menu has no item for: About and the theme store, opened as
 * MenuItems' handlers for menu_item_about and menu_item_theme_store open them.
 */
class SettingsActivity : BaseActivity() {

    override fun isNavigationEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = DataModel.getDataModel()
        val hourMode = CheckBox(this).apply {
            id = R.id.settings_24_hour
            setText(R.string.settings_24_hour)
            isChecked = DeskclockSettings.is24HourMode()
            setOnCheckedChangeListener { _, checked ->
                DeskclockSettings.set24HourMode(checked)
                setResult(Activity.RESULT_OK)
            }
        }
        val analog = CheckBox(this).apply {
            id = R.id.settings_analog_clock
            setText(R.string.settings_analog_clock)
            isChecked = model.clockStyle == DataModel.ClockStyle.ANALOG
            setOnCheckedChangeListener { _, checked ->
                model.setClockStyle(if (checked) DataModel.ClockStyle.ANALOG else DataModel.ClockStyle.DIGITAL)
                setResult(Activity.RESULT_OK)
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(hourMode)
            addView(analog)
            addView(entry(R.id.menu_item_about, R.string.settings_about) { AboutActivity.start(this@SettingsActivity) })
            addView(entry(R.id.menu_item_theme_store, R.string.theme_store_title) { ThemeStoreDialog.show2(this@SettingsActivity) })
        })
    }

    private fun entry(id: Int, label: Int, open: () -> Unit): TextView = TextView(this).apply {
        this.id = id
        setText(label)
        minHeight = (48 * resources.displayMetrics.density).toInt()
        gravity = Gravity.CENTER_VERTICAL
        setOnClickListener { open() }
    }
}
