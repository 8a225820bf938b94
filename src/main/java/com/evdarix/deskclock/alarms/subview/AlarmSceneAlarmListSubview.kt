/*
 * Editable row that keeps a list of alarm times as "HH:mm" strings, shows them in a
 * CustomRecyclerView and exposes them as one comma-joined string. setAdditional parses that string
 * into the list and records the first value it receives as the baseline. The recycler view's
 * click, delete and add callbacks change the list through time-picker dialogs. After each change,
 * checkModify compares the re-joined list with that baseline. insertTimes keeps the list sorted by
 * clock time and pushes it to the recycler view, and the list and listeners exist only once
 * initViews has run.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import com.android.absbase.helper.log.LogHelper
import com.android.absbase.utils.ToastHelper
import com.evdarix.deskclock.R
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.scene.CustomRecyclerView
import com.evdarix.deskclock.ui.AlarmDialogs

import java.util.Calendar
import java.util.Collections

class AlarmSceneAlarmListSubview @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseSetAlarmEditableSubView(context, attrs, defStyleAttr) {
    private var initialized: Boolean = false
    /**
     * Baseline for checkModify, set only by the first setAdditional call.
     */
    private var originalAdditional: String = ""
    private var currentAdditional: String = ""
    /**
     * Backing list of the recycler view, kept in chronological order by insertTimes; null until
     * initViews creates it.
     */
    private var alarmTimes: MutableList<String>? = null
    private var recyclerView: CustomRecyclerView? = null

    private val TAG = AlarmSceneAlarmListSubview::class.java.simpleName

    fun setHint(hint: String) {
        mEditText?.hint = hint
    }

    fun getAdditional(): String {
        return getAdditionalFromAlarmList()
    }

    fun setAdditional(value: String) {
        if (!initialized) {
            originalAdditional = value
            initialized = true
        }

        currentAdditional = value
        LogHelper.debug(TAG, "refreshAlarmList drink water additional $value")
        // The list is rebuilt from scratch, so an empty value resets it to the single 09:00
        // default.
        alarmTimes?.clear()
        if (TextUtils.isEmpty(value)) {
            if (alarmTimes != null) {
                alarmTimes!!.add("09:00")
                recyclerView?.setData(alarmTimes!!)
            } else {
                insertTimes("09:00")
            }
        } else {
            // Comma-separated list of "HH:mm" times
            val items = value.split(",")
            // Each piece is added as it stands and then sorted, e.g. "12:00,07:30" becomes [07:30,
            // 12:00].
            insertTimes(*items.toTypedArray())
        }
    }

    override fun initViews() {
        super.initViews()
        mEditText?.hint = context.getString(R.string.scene_edit_remark_hint)
        mListContent?.layoutResource = R.layout.layout_custom_rv
        mListContent?.inflate()

        // All three callbacks share this calendar. Each confirmed pick replaces it, and each
        // callback sets its hour and minute before opening the picker.
        var calendar = Calendar.getInstance()
        alarmTimes = ArrayList()
        alarmTimes?.add("09:00")

        recyclerView = findViewById<CustomRecyclerView>(R.id.id_custom_rv)
        recyclerView?.setAddBtnText(R.string.scene_edit_add_alarm)
        // The add callback hides the add button once the list reaches this count.
        recyclerView?.maxItemCount = 5
        if (alarmTimes != null) {
            recyclerView?.setData(alarmTimes!!)
            recyclerView?.setOptionListener(object : CustomRecyclerView.OptionListener {

                override fun onItemClick(position: Int) {
                    val time = alarmTimes?.get(position)
                    val parts = time?.split(":")
                    // Loads the tapped time into the calendar so the picker starts from it; an
                    // entry that won't parse leaves whatever time the calendar last held.
                    if (parts != null && parts.size == 2) {
                        try {
                            val hour = Integer.parseInt(parts[0])
                            val minute = Integer.parseInt(parts[1])
                            CalendarUtils.setHour(calendar, hour)
                            CalendarUtils.setMinute(calendar, minute)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    AlarmDialogs.showTimeSelector(context, calendar, object : AlarmDialogs.ResultCallback {
                        override fun onResult(vararg results: Any?) {
                            if (results.size >= 2) {
                                val newCalendar = setTimeFields(calendar, results[0], results[1])
                                // A null result from setTimeFields leaves the list unchanged.
                                if (newCalendar != null) {
                                    calendar = newCalendar
                                    val newTime = CalendarUtils.formatCalendar(calendar, "HH:mm")
                                    // A time already held by another entry is refused with a
                                    // toast, and picking the tapped entry's own time changes
                                    // nothing.
                                    if (newTime != time) {
                                        if (alarmTimes?.contains(newTime) == true) {
                                            ToastHelper.showToast(context.getString(R.string.tips_time_already_set))
                                            return
                                        }
                                    }
                                    if (newTime != time) {
                                        // The old entry is removed and the new one re-inserted so
                                        // the list re-sorts, e.g. changing 07:00 to 10:00 in
                                        // [07:00, 08:00] gives [08:00, 10:00].
                                        alarmTimes?.removeAt(position)
                                        insertTimes(newTime)
                                        checkModify = getAdditionalFromAlarmList() != originalAdditional
                                    }
                                }
                            }
                        }
                    })
                }

                override fun onItemDelete(position: Int) {
                    // At least one time must remain, yet checkModify is recomputed even when the
                    // delete is refused.
                    if ((alarmTimes?.size ?: 0) > 1) {
                        alarmTimes?.removeAt(position)
                        recyclerView?.removeItem(position)
                    } else {
                        ToastHelper.showToast(context.getString(R.string.tips_at_least_one_item))
                    }
                    checkModify = getAdditionalFromAlarmList() != originalAdditional
                }

                override fun onAddClick() {
                    // Suggest one hour after the last alarm, or 9 o'clock
                    val lastTime = alarmTimes?.lastOrNull()
                    val parts = lastTime?.split(":")
                    // The list is sorted, so its last entry is the latest time; a last entry of
                    // 18:30 suggests 19:00, and an empty list or an unparsable hour suggests 9:00.
                    val defaultHour = if (parts != null && parts.size == 2) {
                        parts[0].toIntOrNull()?.plus(1) ?: 9
                    } else {
                        9
                    }
                    CalendarUtils.setHour(calendar, defaultHour)
                    CalendarUtils.setMinute(calendar, 0)

                    AlarmDialogs.showTimeSelector(context, calendar, object : AlarmDialogs.ResultCallback {
                        override fun onResult(vararg results: Any?) {
                            if (results.size >= 2) {
                                val newCalendar = setTimeFields(calendar, results[0], results[1])
                                if (newCalendar != null) {
                                    calendar = newCalendar
                                    val newTime = CalendarUtils.formatCalendar(calendar, "HH:mm")
                                    if (alarmTimes?.contains(newTime) == true) {
                                        ToastHelper.showToast(context.getString(R.string.tips_time_already_set))
                                    } else {
                                        insertTimes(newTime)
                                        val size = alarmTimes?.size
                                        val maxItemCount = recyclerView?.maxItemCount
                                        if (size != null && maxItemCount != null) {
                                            // The add button's visibility follows the count: with
                                            // maxItemCount 5, adding the fifth time hides it.
                                            if (size >= maxItemCount) {
                                                recyclerView?.setAddBtnVisibility(View.GONE)
                                            } else {
                                                recyclerView?.setAddBtnVisibility(View.VISIBLE)
                                            }
                                        }
                                        checkModify = getAdditionalFromAlarmList() != originalAdditional
                                    }
                                }
                            }
                        }
                    })
                }
            })
        }
    }

    private fun insertTimes(vararg times: String) {
        if (alarmTimes != null) {
            for (time in times) {
                alarmTimes!!.add(time)
                // Sorting after each single add keeps the list ordered whatever order the
                // arguments come in, and setData runs once at the end.
                if (alarmTimes!!.size > 1) {
                    Collections.sort(alarmTimes, TimeComparator)
                }
            }
            recyclerView?.setData(alarmTimes!!)
        }
    }

    private fun getAdditionalFromAlarmList(): String {
        // An empty list gives an empty string, which setAdditional would turn back into the 09:00
        // default.
        if (alarmTimes != null && alarmTimes!!.size == 0) {
            return ""
        }
        // Entries are joined in list order, e.g. [07:30, 09:00] gives "07:30,09:00".
        val additionalBuilder = StringBuilder()
        if (alarmTimes != null) {
            for ((i, time) in alarmTimes!!.withIndex()) {
                if (i != 0)
                    additionalBuilder.append(",")
                additionalBuilder.append(time)
            }
        }
        LogHelper.debug(TAG, "getAdditionalFromAlarmList drink water additional $additionalBuilder")
        return additionalBuilder.toString()
    }

    // Orders "HH:mm" strings chronologically
    private object TimeComparator : Comparator<String> {
        override fun compare(o1: String?, o2: String?): Int {
            return compareTimes(o1!!, o2!!)
        }

        private fun compareTimes(time1: String, time2: String): Int {
            val parts1 = time1.split(":")
            val parts2 = time2.split(":")
            var comparison = -1
            try {
                val hour1 = Integer.parseInt(parts1[0])
                val minute1 = Integer.parseInt(parts1[1])
                val hour2 = Integer.parseInt(parts2[0])
                val minute2 = Integer.parseInt(parts2[1])
                // Hours and minutes are compared as numbers rather than as text, so "9:00" sorts
                // before "10:00" (9 - 10 = -1). Within the same hour the minute difference
                // decides, e.g. 09:05 against 09:30 gives -25.
                comparison = if (hour1 == hour2) minute1 - minute2 else hour1 - hour2
            } catch (e: Exception) { }
            return comparison
        }
    }
    fun setAddBtnTextColor(color: Int?) {
        recyclerView?.setAddBtnTextColor(color)
    }

}
