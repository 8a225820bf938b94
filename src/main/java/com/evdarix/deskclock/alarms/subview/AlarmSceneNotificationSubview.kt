/*
 * Edits a list of early reminders shown in a CustomRecyclerView, each held as a display label.
 * Labels map to integer values through two resource arrays matched by index. earlyRemind is the
 * comma-separated string of those values: reading it encodes the list, and assigning it decodes
 * the string into labels. reminderList and the recycler view's items hold the same labels, so
 * every edit, add and delete updates both. After each change, checkModify records whether the
 * encoded string differs from the first string assigned.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import com.android.absbase.helper.log.LogHelper
import com.evdarix.deskclock.R
import com.evdarix.deskclock.scene.CustomRecyclerView
import com.evdarix.deskclock.ui.AlarmDialogs
import java.util.ArrayList

class AlarmSceneNotificationSubview : BaseSetAlarmTitleSubview {

    /**
     * Parallel arrays: labels[i] is shown for values[i].
     */
    private var labels: Array<String>? = null
    private var values: IntArray? = null
    private var recyclerView: CustomRecyclerView? = null
    private var reminderList: MutableList<String>? = null

    constructor(context: Context,
                attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val tag = AlarmSceneNotificationSubview::class.java.simpleName
    private var originalEarlyRemind = ""
    private var originalSaved = false

    override fun initViews() {
        super.initViews()
        mTvTitle?.text = resources.getString(R.string.scene_edit_notification)
        mTvDetail?.visibility = GONE
        mIcon?.setImageResource(R.drawable.t_icon_notification)
        mListContent?.setLayoutResource(R.layout.layout_custom_rv)
        mListContent?.inflate()
        recyclerView = findViewById(R.id.id_custom_rv) as CustomRecyclerView?
        recyclerView?.setAddBtnText(R.string.scene_edit_add_another_notification)
        labels = context.resources.getStringArray(R.array.schedule_early_remind_display_list)
        values = context.resources.getIntArray(R.array.schedule_early_remind_value_list)
        reminderList = ArrayList()
        // The list starts with the first label, so one reminder is shown before earlyRemind is
        // assigned.
        labels?.let { reminderList?.add(it[0]) }
        reminderList?.let { recyclerView?.setData(it) }

        recyclerView?.setOptionListener(object : CustomRecyclerView.OptionListener {
            override fun onItemClick(position: Int) {
                if (reminderList == null) return

                AlarmDialogs.showSingleChoiceDialog(context, labels, reminderList!![position],
                    object : AlarmDialogs.ItemChoiceListener {
                        override fun onItemChosen(dialog: DialogInterface, displayText: String) {
                            // Removing and reinserting at the same index replaces the tapped entry
                            // and keeps the order of the others.
                            reminderList?.removeAt(position)
                            reminderList?.add(position, displayText)
                            recyclerView?.apply {
                                items.removeAt(position)
                                items.add(position, displayText)
                                adapter?.notifyDataSetChanged()
                            }
                            dialog.dismiss()
                            checkModify = buildEarlyRemindString() != originalEarlyRemind
                        }
                    })
            }

            override fun onAddClick() {
                AlarmDialogs.showSingleChoiceDialog(context, labels, "",
                    object : AlarmDialogs.ItemChoiceListener {
                        override fun onItemChosen(dialog: DialogInterface, displayText: String) {
                            reminderList?.add(displayText)
                            recyclerView?.apply {
                                items.add(displayText)
                                adapter?.notifyDataSetChanged()
                                // The add button is hidden once the item count reaches
                                // maxItemCount, so this path cannot add past that limit.
                                if (items.size >= maxItemCount) {
                                    addButton?.visibility = GONE
                                } else {
                                    addButton?.visibility = VISIBLE
                                }
                            }
                            dialog.dismiss()
                            checkModify = buildEarlyRemindString() != originalEarlyRemind
                        }
                    })
            }

            override fun onItemDelete(position: Int) {
                reminderList?.removeAt(position)
                recyclerView?.removeItem(position)
                checkModify = buildEarlyRemindString() != originalEarlyRemind
            }

        })
    }

    /**
     * The getter re-encodes reminderList on every read, so the value reflects edits made through
     * the dialogs rather than the string last assigned.
     */
    var earlyRemind: String = ""
        get() = buildEarlyRemindString()
        set(value) {
            // The baseline is the first value assigned, the reminders as loaded.
            if (!originalSaved) {
                originalEarlyRemind = value
                originalSaved = true
            }
            field = value
            // The list is cleared first, so an assignment replaces the reminders rather than
            // appending to them. An empty value leaves the view showing no reminders.
            reminderList?.clear()

            if (TextUtils.isEmpty(value) && reminderList != null) {
                recyclerView?.setData(reminderList!!)
                return
            }

            // For example, "5,10" adds the labels for 5 and 10 if both are in values. Numbers that
            // are not in values are skipped by addReminderValue. forEachIndexed is inline, so the
            // return on a non-numeric piece exits the whole setter and skips the setData call
            // below.
            val strings = value.split(",")
            if (strings.isNotEmpty()) {
                strings.forEachIndexed { _, s ->
                    try {
                        addReminderValue(s.toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                }
            } else {
                try {
                    addReminderValue(value.toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
            }

            reminderList?.let { recyclerView?.setData(it) }
        }

    /**
     * Each label is replaced by the value at its index. For example, labels at indices 1 and 3
     * give "values[1],values[3]". A label not found in labels still gets its comma but no number.
     */
    private fun buildEarlyRemindString(): String {
        val sb = StringBuilder()
        reminderList?.forEachIndexed { index, s ->
            if (index != 0) {
                sb.append(",")
            }
            values?.apply {
                val i = labels?.indexOf(s)
                if (i != null && i != -1) {
                    sb.append(this[i])
                }
            }
        }
        LogHelper.d(tag, "earlyReminder = $sb")
        return sb.toString()
    }

    /**
     * Maps a value back to its label. A value not in values adds nothing.
     */
    private fun addReminderValue(reminder: Int) {
        val index = values?.indexOf(reminder)
        val remind = if (index == null || index == -1) null else labels?.get(index)
        if (remind != null) {
            reminderList?.add(remind)
        }
    }

    fun setAddBtnTextColor(color: Int?) {
        recyclerView?.setAddBtnTextColor(color)
    }
}
