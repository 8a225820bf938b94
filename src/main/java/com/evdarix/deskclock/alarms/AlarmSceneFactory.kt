/*
 * Builds the alarm editor for each numbered alarm scene. It inflates layout_setalarm as a
 * SetAlarmLayout, adds a scene-specific set of subviews and fills them either from an Alarm being
 * edited or from that scene's defaults. A Done handler then copies the subview values back into
 * one Alarm: the seed itself when editing, a fresh Alarm otherwise. That Alarm goes to
 * AlarmActionListener.onDone, and the delete row, which is shown only when editing, calls onDelete
 * with the seed. Scenes 3, 4 and 7 share buildWeekdayLayout, scenes 5 and 13 share
 * buildBasicLayout, and the rest are built inline; the subviews are the only state that links
 * building to saving.
 */
package com.evdarix.deskclock.alarms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.subview.AlarmSceneAdvanceSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneAlarmListSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneAutoOperationSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneDateSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneDelaySubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneLauncherAppSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneNotificationSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRemarkSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRemindModeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRepeatChoiceSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRepeatSwitchSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneRingtoneSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneSwitchSettingSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTimeSubview
import com.evdarix.deskclock.alarms.subview.AlarmSceneTitleSubview
import com.evdarix.deskclock.alarms.subview.SetAlarmTimeRangeSubView
import com.evdarix.deskclock.alarms.subview.SetAlarmTitleDeleteSubView
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.scene.SceneItems
import java.util.Calendar

import kotlin.jvm.internal.Ref

/** 情景闹钟工厂：根据场景类型动态创建 SetAlarmLayout。 */
object AlarmSceneFactory {

    /**
     * Callback pair through which every layout built here reports its result, because the factory
     * itself never stores or removes an alarm. Every call site invokes it as listener?., so
     * passing a null listener gives an editor whose Done and delete taps do nothing at all.
     */
    interface AlarmActionListener {
        /**
         * Gets the Alarm filled from the subviews when Done is tapped. When editing, this is the
         * same object that was passed as seed, changed in place. It is not a copy.
         */
        fun onDone(alarm: Alarm)
        /**
         * Only fired for an edited alarm, because the delete row is hidden for new ones. Receives
         * the object that was passed as seed.
         */
        fun onDelete(alarm: Alarm)
    }

    /**
     * Builds the editor for one alarm scene. sceneType picks which subviews are shown and which
     * defaults a new alarm gets. A seed that is an Alarm means edit that alarm. A Calendar or Long
     * (scene 1 only) means a new alarm starting then. Anything else, null included, means a new
     * alarm with the scene's defaults. The returned layout reports results only through listener.
     */
    fun createLayout(
        context: Context,
        sceneType: Int,
        seed: Any?,
        listener: AlarmActionListener?
    ): SetAlarmLayout {
        // Dispatches on sceneType and always returns a layout, because unknown numbers fall to the
        // else branch rather than throwing. Most inline branches run the same sequence: inflate,
        // setType, create subviews, add them, fill from a seed Alarm, set up the delete row, apply
        // new-alarm defaults, then install the Done handler. The fill steps must follow the
        // subview creation, and the defaults must follow the delete-row check, because both depend
        // on the same nullable alarm variable.
        return when (sceneType) {
            // Scene 1 is the only scene with a start and end range, an all-day flag and a
            // repeat-choice row. It is also the only one that accepts a Calendar or Long seed, and
            // it saves through SaveTimeRangeAlarmListener instead of an inline lambda.
            1 -> {
                // With a null root the inflated view comes back unattached to any parent. The cast
                // throws ClassCastException if the root element of layout_setalarm is not a
                // SetAlarmLayout, and every branch below relies on the same cast.
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(1)
                val titleSubview = AlarmSceneTitleSubview(context)
                val timeRangeSubview = SetAlarmTimeRangeSubView(context)
                val repeatChoiceSubview = AlarmSceneRepeatChoiceSubview(context)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)
                val remarkSubview = AlarmSceneRemarkSubview(context)
                val earlyRemindSubview = AlarmSceneNotificationSubview(context)

                // Only the add button of the reminder row is tinted with colorAccent; scene 6
                // applies the same tint to its list subview.
                earlyRemindSubview.setAddBtnTextColor(context.resources.getColor(R.color.colorAccent))
                // Wires the two subviews directly to each other: the time-range row gets the
                // repeat-choice row as its date-change listener. This happens before any start or
                // end calendar is assigned below.
                timeRangeSubview.dateChangedListener = repeatChoiceSubview
                // The delete row is the last subview added in this scene and in every other scene
                // built here.
                layout.addSubView(titleSubview)
                layout.addSubView(remarkSubview)
                layout.addSubView(timeRangeSubview)
                layout.addSubView(repeatChoiceSubview)
                layout.addSubView(earlyRemindSubview)
                layout.addSubView(deleteSubview)

                // Calendar seed: the start is a clone of the caller's Calendar, and the end is a
                // clone of that start. Cloning keeps this editor from writing into the caller's
                // object and keeps start and end as separate objects, so changing the end hour
                // cannot move the start.
                if (seed is Calendar) {
                    val startTime = seed.clone() as Calendar
                    timeRangeSubview.setStartCalendar(startTime)
                    val endTime = startTime.clone() as Calendar
                    // Only the hour is changed on the end copy, through CalendarUtils.setHour, to
                    // the start hour plus one. For example, a start hour of 14 gives an end hour
                    // of 15, and every other field is taken from the cloned start.
                    val startHour = CalendarUtils.getHour(endTime)
                    CalendarUtils.setHour(endTime, startHour + 1)
                    timeRangeSubview.setEndCalendar(endTime)
                } else if (seed is Long) {
                    val startTime = CalendarUtils.getCalendarAt(seed)
                    timeRangeSubview.setStartCalendar(startTime)
                    val endTime = startTime.clone() as Calendar
                    val startHour = CalendarUtils.getHour(endTime)
                    CalendarUtils.setHour(endTime, startHour + 1)
                    timeRangeSubview.setEndCalendar(endTime)
                } else if (seed is Alarm) {
                    val a = seed
                    timeRangeSubview.setStartCalendar(CalendarUtils.getCalendarAt(a.startTime))
                    timeRangeSubview.setEndCalendar(CalendarUtils.getCalendarAt(a.endTime))
                    timeRangeSubview.setAllDay(a.isAllDay())
                    titleSubview.title = a.label
                    remarkSubview.title = a.remark
                    repeatChoiceSubview.setRepeatMode(a.repeatMode)
                    repeatChoiceSubview.weekdays = a.weekdays
                    earlyRemindSubview.earlyRemind = a.earlyReminder
                }

                // The as? cast yields null for a Calendar, a Long, null or any other seed type.
                // That single null check is what separates editing from creating in the rest of
                // this branch.
                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    // Copied into a val so the click lambda captures a non-null Alarm. The var
                    // alarm is nullable and is reassigned further down when it is null, so
                    // capturing it directly would not give the lambda the seed as a plain Alarm.
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    // New alarms get no delete row. GONE also removes the row from layout space,
                    // so no gap is left at the bottom.
                    deleteSubview.visibility = View.GONE
                }

                // Also reached when seed was a Calendar or Long. The start and end set above are
                // kept, because this branch only resets the title, repeat, reminder and all-day
                // flags.
                if (alarm == null) {
                    alarm = Alarm()
                    // The default title comes from a string resource, so a new schedule alarm
                    // starts with a localized label that the user can overwrite before tapping
                    // Done.
                    titleSubview.title = context.resources.getString(R.string.scene_label_schedule)
                    repeatChoiceSubview.setRepeatMode(0)
                    repeatChoiceSubview.weekdays = Weekdays.NONE
                    // The early reminder is kept as a String in both the subview and the Alarm.
                    // The new-alarm default here is "0"; scene 2 uses an empty string, and scenes
                    // 5, 13 and 16 take a value from early_remind_value_list.
                    earlyRemindSubview.earlyRemind = "0"
                    // The all-day flag is cleared only for new alarms. An edited alarm keeps the
                    // flag that was read from isAllDay above.
                    timeRangeSubview.setAllDay(false)
                }

                // A non-null val is needed for capture by the Done listener, which keeps
                // finalAlarm for as long as the layout lives. Repeated Done taps therefore write
                // into the same Alarm object each time, and the same pattern appears in every
                // branch below.
                val finalAlarm: Alarm = alarm
                // Every value is read from the subviews when Done is tapped, not when the layout
                // is built. Edits the user makes in between are therefore included.
                // Checks the range, then writes the fields and the all-day flag.
                layout.onDoneClickListener = SaveTimeRangeAlarmListener(timeRangeSubview, layout,
                        Ref.ObjectRef<Alarm>().apply { element = finalAlarm }, titleSubview, remarkSubview,
                        repeatChoiceSubview, earlyRemindSubview, listener)
                layout
            }
            // Scene 2 is the most complete editor: it is the only branch that shows title, remark,
            // time, date, repeat switch, ringtone, advance, delay and remind mode together. It
            // saves more fields than any other inline branch.
            2 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(2)
                val titleSubview = AlarmSceneTitleSubview(context)
                val remarkSubview = AlarmSceneRemarkSubview(context)
                val timeSubview = AlarmSceneTimeSubview(context)
                val dateSubview = AlarmSceneDateSubview(context)
                val switchSettingSubview = AlarmSceneRepeatSwitchSubview(context)
                val ringtoneSubview = AlarmSceneRingtoneSubview(context)
                val advanceSubview = AlarmSceneAdvanceSubview(context)
                val delaySubview = AlarmSceneDelaySubview(context)
                val remindModeSubview = AlarmSceneRemindModeSubview(context)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)

                layout.addSubView(titleSubview)
                layout.addSubView(remarkSubview)
                layout.addSubView(timeSubview)
                layout.addSubView(dateSubview)
                layout.addSubView(switchSettingSubview)
                layout.addSubView(ringtoneSubview)
                layout.addSubView(advanceSubview)
                layout.addSubView(delaySubview)
                layout.addSubView(remindModeSubview)
                layout.addSubView(deleteSubview)

                if (seed is Alarm) {
                    val a = seed
                    // The remark is shown in its own remark row here, while the list scenes put it
                    // into the list subview's title.
                    titleSubview.title = a.label
                    remarkSubview.title = a.remark
                    switchSettingSubview.repeatMode = a.repeatMode
                    switchSettingSubview.weekdays = a.weekdays
                    // Hour and minutes come from their own Alarm fields, while the date row is
                    // rebuilt from startTime. The two are stored separately again on Done.
                    timeSubview.setTime(a.hour, a.minutes)
                    dateSubview.dateCalendar = CalendarUtils.getCalendarAt(a.startTime)
                    // The ringtone row receives the whole Alarm before its alert, both here and on
                    // the new-alarm path. For new alarms only the Alarm is assigned, so the alert
                    // shown is whatever the subview starts with.
                    ringtoneSubview.alarm = a
                    ringtoneSubview.alert = a.alert
                    // The advance row takes its value through a setter method, whereas the delay
                    // row below takes a String property; both carry the stored string unchanged.
                    advanceSubview.setEarlyReminder(a.earlyReminder)
                    delaySubview.delayReminder = a.delayedReminder
                    remindModeSubview.setReminderMode(a.reminderMode)
                }

                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    deleteSubview.visibility = View.GONE
                }

                // New custom-alarm defaults: 09:00 today, repeat mode 0, empty early and delay
                // reminders, and reminder mode 1. Weekdays are not set on this path, so the repeat
                // switch keeps its own initial weekdays.
                if (alarm == null) {
                    alarm = Alarm()
                    titleSubview.title = context.resources.getString(R.string.scene_label_custom)
                    switchSettingSubview.repeatMode = 0
                    timeSubview.setTime(9, 0)
                    // Calendar.getInstance() is the current moment in the default time zone and
                    // locale, so the date row of a new alarm starts on today.
                    dateSubview.dateCalendar = Calendar.getInstance()
                    ringtoneSubview.alarm = alarm
                    advanceSubview.setEarlyReminder("")
                    delaySubview.delayReminder = ""
                    remindModeSubview.setReminderMode(1)
                }

                val finalAlarm: Alarm = alarm
                // Reads every subview at tap time and overwrites the listed fields. Fields not
                // listed, such as additional, keep whatever the Alarm already holds: the stored
                // value when editing, or the value of a fresh Alarm when creating.
                layout.onDoneClickListener = View.OnClickListener {
                    // sceneType is written on every Done. An alarm saved through this branch is
                    // therefore stamped as scene 2, whatever number it carried before.
                    finalAlarm.sceneType = 2
                    finalAlarm.label = titleSubview.title
                    finalAlarm.remark = remarkSubview.title
                    finalAlarm.hour = timeSubview.hour
                    finalAlarm.minutes = timeSubview.min
                    // startTime and endTime both become the same instant taken from the date row,
                    // so endTime minus startTime is 0 for this scene. The time of day lives in
                    // hour and minutes instead.
                    val cal = dateSubview.dateCalendar
                    finalAlarm.startTime = cal.getTimeInMillis()
                    finalAlarm.endTime = cal.getTimeInMillis()
                    finalAlarm.repeatMode = switchSettingSubview.repeatMode
                    finalAlarm.weekdays = switchSettingSubview.weekdays
                    finalAlarm.alert = ringtoneSubview.alert
                    finalAlarm.earlyReminder = advanceSubview.getEarlyReminder()
                    finalAlarm.delayedReminder = delaySubview.delayReminder
                    finalAlarm.reminderMode = remindModeSubview.getReminderMode()
                    listener?.onDone(finalAlarm)
                }
                layout
            }
            // Scenes 3, 4 and 7 differ only in their default title, time and weekdays. Scene 3
            // starts at 07:30 on Calendar days 2 to 6, which in java.util.Calendar are Monday to
            // Friday.
            3 -> {
                buildWeekdayLayout(context, seed, listener, 3, 3,
                    context.getString(R.string.scene_label_get_up), 7, 30,
                    Weekdays.fromCalendarDays(2, 3, 4, 5, 6))
            }
            4 -> {
                // Scene 4 defaults to 22:30 on all seven days: Calendar numbers 2 through 7 are
                // Monday to Saturday, and 1 is Sunday.
                buildWeekdayLayout(context, seed, listener, 4, 4,
                    context.getString(R.string.scene_label_healthy_sleep), 22, 30,
                    Weekdays.fromCalendarDays(2, 3, 4, 5, 6, 7, 1))
            }
            5 -> {
                // The early-reminder default is index 5, the sixth entry of the
                // early_remind_value_list integer array, turned into a String because the advance
                // row works with strings. The array needs at least six entries, or this line
                // throws ArrayIndexOutOfBoundsException.
                val defaultEarlyRemind = context.resources.getIntArray(R.array.early_remind_value_list)[5].toString() + ""
                // Scenes 5 and 13 share buildBasicLayout, a one-off dated alarm with no repeat
                // row; they differ only in title and early-reminder index.
                buildBasicLayout(context, seed, listener, 5, 5,
                    context.getString(R.string.scene_label_birthday), defaultEarlyRemind)
            }
            // Scene 6 keeps its times in a list subview instead of a time row. The list's title
            // goes to Alarm.remark and its item string goes to Alarm.additional. Subviews here are
            // created and added one at a time, but they end up in the same order as scenes 8, 9,
            // 14 and 15.
            6 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(6)
                val titleSubview = AlarmSceneTitleSubview(context)
                layout.addSubView(titleSubview)
                val medicineSubview = AlarmSceneAlarmListSubview(context)
                layout.addSubView(medicineSubview)
                SceneItems.findItemById(6)
                // The list's add button gets the same colorAccent tint that scene 1 gives its
                // reminder row.
                medicineSubview.setAddBtnTextColor(context.resources.getColor(R.color.colorAccent))
                val repeatSwitchSubview = AlarmSceneRepeatSwitchSubview(context)
                layout.addSubView(repeatSwitchSubview)
                val ringtoneSubview = AlarmSceneRingtoneSubview(context)
                layout.addSubView(ringtoneSubview)
                val delaySubview = AlarmSceneDelaySubview(context)
                layout.addSubView(delaySubview)
                val remindModeSubview = AlarmSceneRemindModeSubview(context)
                layout.addSubView(remindModeSubview)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)
                layout.addSubView(deleteSubview)

                if (seed is Alarm) {
                    val a = seed
                    titleSubview.title = a.label
                    // The list subview doubles as the remark editor: its title carries
                    // Alarm.remark in both directions.
                    medicineSubview.title = a.remark
                    repeatSwitchSubview.repeatMode = a.repeatMode
                    repeatSwitchSubview.weekdays = a.weekdays
                    val calendar = Calendar.getInstance()
                    CalendarUtils.setHour(calendar, a.hour)
                    CalendarUtils.setMinute(calendar, a.minutes)
                    ringtoneSubview.alarm = a
                    ringtoneSubview.alert = a.alert
                    delaySubview.delayReminder = a.delayedReminder
                    remindModeSubview.setReminderMode(a.reminderMode)
                    // The saved item string is handed back to the list unchanged; it is the same
                    // string the list produced on an earlier Done.
                    medicineSubview.setAdditional(a.additional)
                }

                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    deleteSubview.visibility = View.GONE
                }

                // New drink-water defaults: four times, repeat mode 1 on all seven days, and both
                // the repeat-mode button and the switch hidden. The visibility calls run only on
                // this path, so an edited scene-6 alarm shows both controls.
                if (alarm == null) {
                    alarm = Alarm()
                    titleSubview.title = context.resources.getString(R.string.scene_label_drink_water)
                    // The list starts from a comma-separated string of HH:mm times, in the same
                    // form used by scenes 8, 9, 14 and 15.
                    medicineSubview.setAdditional("10:00,14:30,17:30,19:00")
                    ringtoneSubview.alarm = alarm
                    repeatSwitchSubview.setRepeatModeBtnVisibility(View.GONE)
                    repeatSwitchSubview.setSwitchVisibility(View.GONE)
                    repeatSwitchSubview.repeatMode = 1
                    repeatSwitchSubview.weekdays = Weekdays.fromCalendarDays(2, 3, 4, 5, 6, 7, 1)
                }

                val finalAlarm: Alarm = alarm
                // Scene 6 has no time, date or advance row, so hour, minutes, startTime, endTime
                // and earlyReminder are never written here. An edited alarm keeps its stored
                // values for those fields.
                layout.onDoneClickListener = View.OnClickListener {
                    finalAlarm.sceneType = 6
                    finalAlarm.label = titleSubview.title
                    finalAlarm.remark = medicineSubview.title
                    finalAlarm.additional = medicineSubview.getAdditional()
                    finalAlarm.repeatMode = repeatSwitchSubview.repeatMode
                    finalAlarm.weekdays = repeatSwitchSubview.weekdays
                    finalAlarm.delayedReminder = delaySubview.delayReminder
                    finalAlarm.reminderMode = remindModeSubview.getReminderMode()
                    finalAlarm.alert = ringtoneSubview.alert
                    listener?.onDone(finalAlarm)
                }
                layout
            }
            // Scene 7 defaults to 08:00 on all seven days, using the same Calendar day numbers as
            // scene 4.
            7 -> {
                buildWeekdayLayout(context, seed, listener, 7, 7,
                    context.getString(R.string.scene_label_exercises), 8, 0,
                    Weekdays.fromCalendarDays(2, 3, 4, 5, 6, 7, 1))
            }
            // Scenes 8, 9, 14 and 15 build the same subviews as scene 6: title, list, repeat
            // switch, ringtone, delay, remind mode and delete. They save the same fields and
            // differ only in defaults and in which repeat controls are hidden.
            8 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(8)
                val titleSubview = AlarmSceneTitleSubview(context)
                val medicineSubview = AlarmSceneAlarmListSubview(context)
                val repeatSwitchSubview = AlarmSceneRepeatSwitchSubview(context)
                val ringtoneSubview = AlarmSceneRingtoneSubview(context)
                val delaySubview = AlarmSceneDelaySubview(context)
                val remindModeSubview = AlarmSceneRemindModeSubview(context)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)

                layout.addSubView(titleSubview)
                layout.addSubView(medicineSubview)
                layout.addSubView(repeatSwitchSubview)
                layout.addSubView(ringtoneSubview)
                layout.addSubView(delaySubview)
                layout.addSubView(remindModeSubview)
                layout.addSubView(deleteSubview)

                if (seed is Alarm) {
                    val a = seed
                    titleSubview.title = a.label
                    medicineSubview.title = a.remark
                    medicineSubview.setAdditional(a.additional)
                    // For scene 8 the repeat-mode button is hidden on both the edit path and the
                    // new path, so it is never shown. setSwitchVisibility is not called in this
                    // scene.
                    repeatSwitchSubview.setRepeatModeBtnVisibility(View.GONE)
                    repeatSwitchSubview.repeatMode = a.repeatMode
                    repeatSwitchSubview.weekdays = a.weekdays
                    ringtoneSubview.alarm = a
                    ringtoneSubview.alert = a.alert
                    delaySubview.delayReminder = a.delayedReminder
                    remindModeSubview.setReminderMode(a.reminderMode)
                }

                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    deleteSubview.visibility = View.GONE
                }

                if (alarm == null) {
                    alarm = Alarm()
                    titleSubview.title = context.resources.getString(R.string.scene_label_take_medicine)
                    // setHint is called only for new alarms. An edited alarm shows its saved
                    // remark as the list title instead.
                    medicineSubview.setHint(context.getString(R.string.medicine_remark))
                    // Three default times. Repeat mode 1 on all seven days matches the weekday
                    // scenes' new-alarm repeat settings.
                    medicineSubview.setAdditional("09:00,12:30,19:00")
                    repeatSwitchSubview.setRepeatModeBtnVisibility(View.GONE)
                    repeatSwitchSubview.repeatMode = 1
                    repeatSwitchSubview.weekdays = Weekdays.fromCalendarDays(2, 3, 4, 5, 6, 7, 1)
                    ringtoneSubview.alarm = alarm
                    delaySubview.delayReminder = ""
                    remindModeSubview.setReminderMode(1)
                }

                val finalAlarm: Alarm = alarm
                layout.onDoneClickListener = View.OnClickListener {
                    finalAlarm.sceneType = 8
                    finalAlarm.label = titleSubview.title
                    finalAlarm.remark = medicineSubview.title
                    finalAlarm.additional = medicineSubview.getAdditional()
                    finalAlarm.repeatMode = repeatSwitchSubview.repeatMode
                    finalAlarm.weekdays = repeatSwitchSubview.weekdays
                    finalAlarm.delayedReminder = delaySubview.delayReminder
                    finalAlarm.reminderMode = remindModeSubview.getReminderMode()
                    finalAlarm.alert = ringtoneSubview.alert
                    listener?.onDone(finalAlarm)
                }
                layout
            }
            // Scene 9 hides the repeat-mode button only when editing, so a new scene-9 alarm
            // leaves the button as the subview starts. New defaults are three times and repeat
            // mode 2 on all seven days.
            9 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(9)
                val titleSubview = AlarmSceneTitleSubview(context)
                val medicineSubview = AlarmSceneAlarmListSubview(context)
                val repeatSwitchSubview = AlarmSceneRepeatSwitchSubview(context)
                val ringtoneSubview = AlarmSceneRingtoneSubview(context)
                val delaySubview = AlarmSceneDelaySubview(context)
                val remindModeSubview = AlarmSceneRemindModeSubview(context)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)

                layout.addSubView(titleSubview)
                layout.addSubView(medicineSubview)
                layout.addSubView(repeatSwitchSubview)
                layout.addSubView(ringtoneSubview)
                layout.addSubView(delaySubview)
                layout.addSubView(remindModeSubview)
                layout.addSubView(deleteSubview)

                if (seed is Alarm) {
                    val a = seed
                    titleSubview.title = a.label
                    medicineSubview.title = a.remark
                    medicineSubview.setAdditional(a.additional)
                    repeatSwitchSubview.repeatMode = a.repeatMode
                    repeatSwitchSubview.weekdays = a.weekdays
                    repeatSwitchSubview.setRepeatModeBtnVisibility(View.GONE)
                    ringtoneSubview.alarm = a
                    ringtoneSubview.alert = a.alert
                    delaySubview.delayReminder = a.delayedReminder
                    remindModeSubview.setReminderMode(a.reminderMode)
                }

                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    deleteSubview.visibility = View.GONE
                }

                if (alarm == null) {
                    alarm = Alarm()
                    titleSubview.title = context.resources.getString(R.string.scene_label_best_dining_time)
                    medicineSubview.setAdditional("08:30,12:00,18:30")
                    repeatSwitchSubview.repeatMode = 2
                    repeatSwitchSubview.weekdays = Weekdays.fromCalendarDays(2, 3, 4, 5, 6, 7, 1)
                    ringtoneSubview.alarm = alarm
                    delaySubview.delayReminder = ""
                    remindModeSubview.setReminderMode(1)
                }

                val finalAlarm: Alarm = alarm
                layout.onDoneClickListener = View.OnClickListener {
                    finalAlarm.sceneType = 9
                    finalAlarm.label = titleSubview.title
                    finalAlarm.remark = medicineSubview.title
                    finalAlarm.additional = medicineSubview.getAdditional()
                    finalAlarm.repeatMode = repeatSwitchSubview.repeatMode
                    finalAlarm.weekdays = repeatSwitchSubview.weekdays
                    finalAlarm.delayedReminder = delaySubview.delayReminder
                    finalAlarm.reminderMode = remindModeSubview.getReminderMode()
                    finalAlarm.alert = ringtoneSubview.alert
                    listener?.onDone(finalAlarm)
                }
                layout
            }
            // Scene 10 uses a single time row with a repeat switch. Its default is 19:30 on
            // Saturday and Sunday, set with the named Calendar constants, which equal 7 and 1.
            10 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(10)
                val titleSubview = AlarmSceneTitleSubview(context)
                val timeSubview = AlarmSceneTimeSubview(context)
                val repeatSwitchSubview = AlarmSceneRepeatSwitchSubview(context)
                val ringtoneSubview = AlarmSceneRingtoneSubview(context)
                val delaySubview = AlarmSceneDelaySubview(context)
                val remindModeSubview = AlarmSceneRemindModeSubview(context)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)

                layout.addSubView(titleSubview)
                layout.addSubView(timeSubview)
                layout.addSubView(repeatSwitchSubview)
                layout.addSubView(ringtoneSubview)
                layout.addSubView(delaySubview)
                layout.addSubView(remindModeSubview)
                layout.addSubView(deleteSubview)

                // Editing restores title, repeat, time, ringtone, delay and remind mode. There is
                // no date row, so startTime is not consulted.
                if (seed is Alarm) {
                    val a = seed
                    titleSubview.title = a.label
                    repeatSwitchSubview.repeatMode = a.repeatMode
                    repeatSwitchSubview.weekdays = a.weekdays
                    timeSubview.setTime(a.hour, a.minutes)
                    ringtoneSubview.alarm = a
                    ringtoneSubview.alert = a.alert
                    delaySubview.delayReminder = a.delayedReminder
                    remindModeSubview.setReminderMode(a.reminderMode)
                }

                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    deleteSubview.visibility = View.GONE
                }

                // None of the repeat controls are hidden in scene 10, on either path.
                if (alarm == null) {
                    alarm = Alarm()
                    titleSubview.title = context.resources.getString(R.string.scene_label_greeting)
                    repeatSwitchSubview.repeatMode = 2
                    repeatSwitchSubview.weekdays = Weekdays.fromCalendarDays(Calendar.SATURDAY, Calendar.SUNDAY)
                    timeSubview.setTime(19, 30)
                    ringtoneSubview.alarm = alarm
                    delaySubview.delayReminder = ""
                    remindModeSubview.setReminderMode(1)
                }

                val finalAlarm: Alarm = alarm
                // Scene 10 has no date, remark, advance or list row, so startTime, endTime,
                // remark, earlyReminder and additional keep their existing values on Done.
                layout.onDoneClickListener = View.OnClickListener {
                    finalAlarm.sceneType = 10
                    finalAlarm.label = titleSubview.title
                    finalAlarm.hour = timeSubview.hour
                    finalAlarm.minutes = timeSubview.min
                    finalAlarm.repeatMode = repeatSwitchSubview.repeatMode
                    finalAlarm.weekdays = repeatSwitchSubview.weekdays
                    finalAlarm.delayedReminder = delaySubview.delayReminder
                    finalAlarm.reminderMode = remindModeSubview.getReminderMode()
                    finalAlarm.alert = ringtoneSubview.alert
                    listener?.onDone(finalAlarm)
                }
                layout
            }
            // Switch scene: the same additional string feeds two subviews when editing, and on
            // Done it is rebuilt from both of them. It also has a date row whose instant becomes
            // both startTime and endTime.
            11 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(11)
                val titleSubview = AlarmSceneTitleSubview(context)
                val switchSettingSubview = AlarmSceneSwitchSettingSubview(context)
                switchSettingSubview.setTitleSingleLine(false)
                val autoOperationSubview = AlarmSceneAutoOperationSubview(context)
                val timeSubview = AlarmSceneTimeSubview(context)
                val dateSubview = AlarmSceneDateSubview(context)
                val repeatSwitchSubview = AlarmSceneRepeatSwitchSubview(context)
                val ringtoneSubview = AlarmSceneRingtoneSubview(context)
                val remindModeSubview = AlarmSceneRemindModeSubview(context)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)

                layout.addSubView(titleSubview)
                layout.addSubView(switchSettingSubview)
                layout.addSubView(autoOperationSubview)
                layout.addSubView(timeSubview)
                layout.addSubView(dateSubview)
                layout.addSubView(repeatSwitchSubview)
                layout.addSubView(ringtoneSubview)
                layout.addSubView(remindModeSubview)
                layout.addSubView(deleteSubview)

                if (seed is Alarm) {
                    val a = seed
                    titleSubview.title = a.label
                    // Both subviews receive the whole stored additional string unchanged, since
                    // Done writes their values back joined into that one field.
                    switchSettingSubview.setAdditional(a.additional)
                    autoOperationSubview.setAdditional(a.additional)
                    timeSubview.setTime(a.hour, a.minutes)
                    dateSubview.dateCalendar = CalendarUtils.getCalendarAt(a.startTime)
                    repeatSwitchSubview.repeatMode = a.repeatMode
                    repeatSwitchSubview.weekdays = a.weekdays
                    remindModeSubview.setReminderMode(a.reminderMode)
                    ringtoneSubview.alarm = a
                    ringtoneSubview.alert = a.alert
                }

                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    deleteSubview.visibility = View.GONE
                }

                // New switch alarms default to 10:00 today with reminder mode 1. Repeat settings,
                // switch states and the auto-operation state are left as the subviews start.
                if (alarm == null) {
                    alarm = Alarm()
                    titleSubview.title = context.resources.getString(R.string.scene_label_switch)
                    dateSubview.dateCalendar = Calendar.getInstance()
                    ringtoneSubview.alarm = alarm
                    timeSubview.setTime(10, 0)
                    dateSubview.dateCalendar = Calendar.getInstance()
                    remindModeSubview.setReminderMode(1)
                }

                val finalAlarm: Alarm = alarm
                // This scene has no remark, delay or advance row, so remark, delayedReminder and
                // earlyReminder are not written.
                layout.onDoneClickListener = View.OnClickListener {
                    finalAlarm.sceneType = 11
                    finalAlarm.label = titleSubview.title
                    finalAlarm.repeatMode = repeatSwitchSubview.repeatMode
                    finalAlarm.weekdays = repeatSwitchSubview.weekdays
                    finalAlarm.reminderMode = remindModeSubview.getReminderMode()
                    finalAlarm.hour = timeSubview.hour
                    finalAlarm.minutes = timeSubview.min
                    val cal = dateSubview.dateCalendar
                    finalAlarm.startTime = cal.getTimeInMillis()
                    finalAlarm.endTime = cal.getTimeInMillis()
                    // The switch states, then the auto-operation flag that autoOperationSubview reads
                    // back as the fourth unit.
                    finalAlarm.additional = switchSettingSubview.getAdditional() +
                            ",auto:${autoOperationSubview.getAutoBit()}"
                    finalAlarm.alert = ringtoneSubview.alert
                    listener?.onDone(finalAlarm)
                }
                layout
            }
            // Launch-app scene: the same time, date and repeat rows as scene 11, but the
            // additional string belongs to a single launcher-app subview and is copied through
            // unchanged in both directions.
            12 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(12)
                val titleSubview = AlarmSceneTitleSubview(context)
                val launcherAppSubview = AlarmSceneLauncherAppSubview(context)
                val timeSubview = AlarmSceneTimeSubview(context)
                val dateSubview = AlarmSceneDateSubview(context)
                val repeatSwitchSubview = AlarmSceneRepeatSwitchSubview(context)
                val ringtoneSubview = AlarmSceneRingtoneSubview(context)
                val remindModeSubview = AlarmSceneRemindModeSubview(context)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)

                layout.addSubView(titleSubview)
                layout.addSubView(launcherAppSubview)
                layout.addSubView(timeSubview)
                layout.addSubView(dateSubview)
                layout.addSubView(repeatSwitchSubview)
                layout.addSubView(ringtoneSubview)
                layout.addSubView(remindModeSubview)
                layout.addSubView(deleteSubview)

                if (seed is Alarm) {
                    val a = seed
                    titleSubview.title = a.label
                    timeSubview.setTime(a.hour, a.minutes)
                    dateSubview.dateCalendar = CalendarUtils.getCalendarAt(a.startTime)
                    repeatSwitchSubview.repeatMode = a.repeatMode
                    repeatSwitchSubview.weekdays = a.weekdays
                    remindModeSubview.setReminderMode(a.reminderMode)
                    // The stored additional string goes straight into the launcher-app subview
                    // property, which is also where Done reads it back from.
                    launcherAppSubview.additional = a.additional
                    ringtoneSubview.alarm = a
                    ringtoneSubview.alert = a.alert
                }

                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    deleteSubview.visibility = View.GONE
                }

                // New launch-app alarms default to 10:00 today with reminder mode 1. No app string
                // is assigned, so the subview keeps its own starting value.
                if (alarm == null) {
                    alarm = Alarm()
                    titleSubview.title = context.resources.getString(R.string.scene_label_launch_app)
                    dateSubview.dateCalendar = Calendar.getInstance()
                    ringtoneSubview.alarm = alarm
                    timeSubview.setTime(10, 0)
                    dateSubview.dateCalendar = Calendar.getInstance()
                    remindModeSubview.setReminderMode(1)
                }

                val finalAlarm: Alarm = alarm
                // Writes label, repeat, time, date instant and the launcher-app string. Time and
                // date are stored the same way as in scene 11, with startTime equal to endTime.
                layout.onDoneClickListener = View.OnClickListener {
                    finalAlarm.sceneType = 12
                    finalAlarm.label = titleSubview.title
                    finalAlarm.repeatMode = repeatSwitchSubview.repeatMode
                    finalAlarm.weekdays = repeatSwitchSubview.weekdays
                    finalAlarm.hour = timeSubview.hour
                    finalAlarm.minutes = timeSubview.min
                    val cal = dateSubview.dateCalendar
                    finalAlarm.startTime = cal.getTimeInMillis()
                    finalAlarm.endTime = cal.getTimeInMillis()
                    finalAlarm.additional = launcherAppSubview.additional
                    finalAlarm.alert = ringtoneSubview.alert
                    listener?.onDone(finalAlarm)
                }
                layout
            }
            // Scene 13 takes index 6, the seventh entry of early_remind_value_list, so that array
            // needs at least seven entries here.
            13 -> {
                val defaultEarlyRemind = context.resources.getIntArray(R.array.early_remind_value_list)[6].toString() + ""
                buildBasicLayout(context, seed, listener, 13, 13,
                    context.getString(R.string.scene_label_anniversary), defaultEarlyRemind)
            }
            // Scene 14 defaults to two list times, 11:00 and 16:00, with repeat mode 2 on all
            // seven days. The repeat-mode button and the switch are hidden only for new alarms.
            14 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(14)
                val titleSubview = AlarmSceneTitleSubview(context)
                val medicineSubview = AlarmSceneAlarmListSubview(context)
                val repeatSwitchSubview = AlarmSceneRepeatSwitchSubview(context)
                val ringtoneSubview = AlarmSceneRingtoneSubview(context)
                val delaySubview = AlarmSceneDelaySubview(context)
                val remindModeSubview = AlarmSceneRemindModeSubview(context)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)

                layout.addSubView(titleSubview)
                layout.addSubView(medicineSubview)
                layout.addSubView(repeatSwitchSubview)
                layout.addSubView(ringtoneSubview)
                layout.addSubView(delaySubview)
                layout.addSubView(remindModeSubview)
                layout.addSubView(deleteSubview)

                if (seed is Alarm) {
                    val a = seed
                    titleSubview.title = a.label
                    medicineSubview.title = a.remark
                    medicineSubview.setAdditional(a.additional)
                    repeatSwitchSubview.repeatMode = a.repeatMode
                    repeatSwitchSubview.weekdays = a.weekdays
                    ringtoneSubview.alarm = a
                    ringtoneSubview.alert = a.alert
                    delaySubview.delayReminder = a.delayedReminder
                    remindModeSubview.setReminderMode(a.reminderMode)
                }

                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    deleteSubview.visibility = View.GONE
                }

                if (alarm == null) {
                    alarm = Alarm()
                    titleSubview.title = context.resources.getString(R.string.scene_label_relax_your_eyes)
                    // Two comma-separated HH:mm entries; the list subview's getAdditional result
                    // replaces this string on Done.
                    medicineSubview.setAdditional("11:00,16:00")
                    repeatSwitchSubview.setRepeatModeBtnVisibility(View.GONE)
                    repeatSwitchSubview.setSwitchVisibility(View.GONE)
                    repeatSwitchSubview.repeatMode = 2
                    repeatSwitchSubview.weekdays = Weekdays.fromCalendarDays(2, 3, 4, 5, 6, 7, 1)
                    ringtoneSubview.alarm = alarm
                    delaySubview.delayReminder = ""
                    remindModeSubview.setReminderMode(1)
                }

                val finalAlarm: Alarm = alarm
                layout.onDoneClickListener = View.OnClickListener {
                    finalAlarm.sceneType = 14
                    finalAlarm.label = titleSubview.title
                    finalAlarm.remark = medicineSubview.title
                    finalAlarm.additional = medicineSubview.getAdditional()
                    finalAlarm.repeatMode = repeatSwitchSubview.repeatMode
                    finalAlarm.weekdays = repeatSwitchSubview.weekdays
                    finalAlarm.delayedReminder = delaySubview.delayReminder
                    finalAlarm.reminderMode = remindModeSubview.getReminderMode()
                    finalAlarm.alert = ringtoneSubview.alert
                    listener?.onDone(finalAlarm)
                }
                layout
            }
            // Scene 15 matches scene 14 in every way except its title and its two default times,
            // 10:30 and 15:30.
            15 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(15)
                val titleSubview = AlarmSceneTitleSubview(context)
                val medicineSubview = AlarmSceneAlarmListSubview(context)
                val repeatSwitchSubview = AlarmSceneRepeatSwitchSubview(context)
                val ringtoneSubview = AlarmSceneRingtoneSubview(context)
                val delaySubview = AlarmSceneDelaySubview(context)
                val remindModeSubview = AlarmSceneRemindModeSubview(context)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)

                layout.addSubView(titleSubview)
                layout.addSubView(medicineSubview)
                layout.addSubView(repeatSwitchSubview)
                layout.addSubView(ringtoneSubview)
                layout.addSubView(delaySubview)
                layout.addSubView(remindModeSubview)
                layout.addSubView(deleteSubview)

                if (seed is Alarm) {
                    val a = seed
                    titleSubview.title = a.label
                    medicineSubview.title = a.remark
                    medicineSubview.setAdditional(a.additional)
                    repeatSwitchSubview.repeatMode = a.repeatMode
                    repeatSwitchSubview.weekdays = a.weekdays
                    ringtoneSubview.alarm = a
                    ringtoneSubview.alert = a.alert
                    delaySubview.delayReminder = a.delayedReminder
                    remindModeSubview.setReminderMode(a.reminderMode)
                }

                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    deleteSubview.visibility = View.GONE
                }

                if (alarm == null) {
                    alarm = Alarm()
                    titleSubview.title = context.resources.getString(R.string.scene_label_sedentary_remind)
                    medicineSubview.setAdditional("10:30,15:30")
                    repeatSwitchSubview.setRepeatModeBtnVisibility(View.GONE)
                    repeatSwitchSubview.setSwitchVisibility(View.GONE)
                    repeatSwitchSubview.repeatMode = 2
                    repeatSwitchSubview.weekdays = Weekdays.fromCalendarDays(2, 3, 4, 5, 6, 7, 1)
                    ringtoneSubview.alarm = alarm
                    delaySubview.delayReminder = ""
                    remindModeSubview.setReminderMode(1)
                }

                val finalAlarm: Alarm = alarm
                layout.onDoneClickListener = View.OnClickListener {
                    finalAlarm.sceneType = 15
                    finalAlarm.label = titleSubview.title
                    finalAlarm.remark = medicineSubview.title
                    finalAlarm.additional = medicineSubview.getAdditional()
                    finalAlarm.repeatMode = repeatSwitchSubview.repeatMode
                    finalAlarm.weekdays = repeatSwitchSubview.weekdays
                    finalAlarm.delayedReminder = delaySubview.delayReminder
                    finalAlarm.reminderMode = remindModeSubview.getReminderMode()
                    finalAlarm.alert = ringtoneSubview.alert
                    listener?.onDone(finalAlarm)
                }
                layout
            }
            // One-off dated alarm with an advance row. It matches buildBasicLayout except that the
            // time row is added before the date row, and Done writes no repeat fields, so an
            // edited alarm keeps its repeatMode and weekdays.
            16 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.setType(16)
                val titleSubview = AlarmSceneTitleSubview(context)
                val timeSubview = AlarmSceneTimeSubview(context)
                val dateSubview = AlarmSceneDateSubview(context)
                val ringtoneSubview = AlarmSceneRingtoneSubview(context)
                val advanceSubview = AlarmSceneAdvanceSubview(context)
                val delaySubview = AlarmSceneDelaySubview(context)
                val remindModeSubview = AlarmSceneRemindModeSubview(context)
                val deleteSubview = SetAlarmTitleDeleteSubView(context)

                layout.addSubView(titleSubview)
                layout.addSubView(timeSubview)
                layout.addSubView(dateSubview)
                layout.addSubView(ringtoneSubview)
                layout.addSubView(advanceSubview)
                layout.addSubView(delaySubview)
                layout.addSubView(remindModeSubview)
                layout.addSubView(deleteSubview)

                if (seed is Alarm) {
                    val a = seed
                    titleSubview.title = a.label
                    timeSubview.setTime(a.hour, a.minutes)
                    dateSubview.dateCalendar = CalendarUtils.getCalendarAt(a.startTime)
                    ringtoneSubview.alarm = a
                    ringtoneSubview.alert = a.alert
                    advanceSubview.setEarlyReminder(a.earlyReminder)
                    delaySubview.delayReminder = a.delayedReminder
                    remindModeSubview.setReminderMode(a.reminderMode)
                }

                var alarm = (seed) as? Alarm
                if (alarm != null) {
                    val a = alarm
                    deleteSubview.visibility = View.VISIBLE
                    deleteSubview.setOnClickListener { listener?.onDelete(a) }
                } else {
                    deleteSubview.visibility = View.GONE
                }

                // New scene-16 defaults: 10:30 today and an early reminder from index 5 of
                // early_remind_value_list. The delay and remind-mode rows are not given defaults
                // here, so they keep their subview starting values.
                if (alarm == null) {
                    alarm = Alarm()
                    titleSubview.title = context.resources.getString(R.string.scene_label_credit_card_payment)
                    timeSubview.setTime(10, 30)
                    val dateCalendar = Calendar.getInstance()
                    dateSubview.dateCalendar = dateCalendar
                    val earlyRemindValues = context.resources.getIntArray(R.array.early_remind_value_list)
                    val earlyRemindIndex = 5
                    // Same lookup as scene 5: the int at index 5 converted to a String for the
                    // advance row.
                    val early = earlyRemindValues[earlyRemindIndex].toString() + ""
                    advanceSubview.setEarlyReminder(early)
                    ringtoneSubview.alarm = alarm
                }

                val finalAlarm: Alarm = alarm
                // Writes the date instant to both startTime and endTime, the time of day to hour
                // and minutes, and the advance, delay and remind-mode values.
                layout.onDoneClickListener = View.OnClickListener {
                    finalAlarm.sceneType = 16
                    finalAlarm.label = titleSubview.title
                    finalAlarm.hour = timeSubview.hour
                    finalAlarm.minutes = timeSubview.min
                    val cal = dateSubview.dateCalendar
                    finalAlarm.startTime = cal.getTimeInMillis()
                    finalAlarm.endTime = cal.getTimeInMillis()
                    finalAlarm.earlyReminder = advanceSubview.getEarlyReminder()
                    finalAlarm.delayedReminder = delaySubview.delayReminder
                    finalAlarm.reminderMode = remindModeSubview.getReminderMode()
                    finalAlarm.alert = ringtoneSubview.alert
                    listener?.onDone(finalAlarm)
                }
                layout
            }
            else -> {
                // Unknown scene numbers get the bare inflated layout: setType is never called and
                // no subviews are added, so only the Done handler is installed.
                val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
                layout.onDoneClickListener = View.OnClickListener {
                    // Done always reports a brand-new Alarm, ignoring seed, so an edited alarm is
                    // never changed through this path.
                    listener?.onDone(Alarm())
                }
                layout
            }
        }
    }

    /**
     * Shared builder for the recurring single-time scenes 3, 4 and 7. sceneType goes to
     * layout.setType and sceneId is stamped into Alarm.sceneType on Done; every caller passes the
     * same number for both. New alarms get repeat mode 1 with the given weekdays and time, while
     * edited ones keep their saved values. The repeat-mode button is hidden on both paths.
     */
    private fun buildWeekdayLayout(
        context: Context,
        seed: Any?,
        listener: AlarmActionListener?,
        sceneType: Int,
        sceneId: Int,
        defaultTitle: String,
        defaultHour: Int,
        defaultMin: Int,
        defaultWeekdays: Weekdays
    ): SetAlarmLayout {
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
        layout.setType(sceneType)
        val titleSubview = AlarmSceneTitleSubview(context)
        val timeSubview = AlarmSceneTimeSubview(context)
        val repeatSwitchSubview = AlarmSceneRepeatSwitchSubview(context)
        val ringtoneSubview = AlarmSceneRingtoneSubview(context)
        val delaySubview = AlarmSceneDelaySubview(context)
        val remindModeSubview = AlarmSceneRemindModeSubview(context)
        val deleteSubview = SetAlarmTitleDeleteSubView(context)

        layout.addSubView(titleSubview)
        layout.addSubView(timeSubview)
        layout.addSubView(repeatSwitchSubview)
        layout.addSubView(ringtoneSubview)
        layout.addSubView(delaySubview)
        layout.addSubView(remindModeSubview)
        layout.addSubView(deleteSubview)

        // The edit path restores every field that Done writes back, so opening an alarm and
        // tapping Done without changes stores the same values again.
        if (seed is Alarm) {
            val a = seed
            titleSubview.title = a.label
            // Hidden here and again at the new-alarm step below, so the repeat-mode button never
            // appears in these scenes.
            repeatSwitchSubview.setRepeatModeBtnVisibility(View.GONE)
            repeatSwitchSubview.repeatMode = a.repeatMode
            repeatSwitchSubview.weekdays = a.weekdays
            timeSubview.setTime(a.hour, a.minutes)
            ringtoneSubview.alarm = a
            ringtoneSubview.alert = a.alert
            delaySubview.delayReminder = a.delayedReminder
            remindModeSubview.setReminderMode(a.reminderMode)
        }

        var alarm = (seed) as? Alarm
        if (alarm != null) {
            val a = alarm
            deleteSubview.visibility = View.VISIBLE
            deleteSubview.setOnClickListener { listener?.onDelete(a) }
        } else {
            deleteSubview.visibility = View.GONE
        }

        // Defaults come from the arguments. Delay starts empty and reminder mode starts at 1,
        // matching the other list and single-time scenes.
        if (alarm == null) {
            alarm = Alarm()
            titleSubview.title = defaultTitle
            timeSubview.setTime(defaultHour, defaultMin)
            repeatSwitchSubview.setRepeatModeBtnVisibility(View.GONE)
            repeatSwitchSubview.repeatMode = 1
            // For example, scene 3 passes Calendar days 2 to 6, so a new get-up alarm repeats
            // Monday to Friday.
            repeatSwitchSubview.weekdays = defaultWeekdays
            ringtoneSubview.alarm = alarm
            delaySubview.delayReminder = ""
            remindModeSubview.setReminderMode(1)
        }

        val finalAlarm: Alarm = alarm
        // There is no date row, so startTime and endTime are never written; an edited alarm keeps
        // its stored range values.
        layout.onDoneClickListener = View.OnClickListener {
            // sceneId, not sceneType, is what ends up stored in the Alarm.
            finalAlarm.sceneType = sceneId
            finalAlarm.label = titleSubview.title
            finalAlarm.hour = timeSubview.hour
            finalAlarm.minutes = timeSubview.min
            finalAlarm.repeatMode = repeatSwitchSubview.repeatMode
            finalAlarm.weekdays = repeatSwitchSubview.weekdays
            finalAlarm.delayedReminder = delaySubview.delayReminder
            finalAlarm.reminderMode = remindModeSubview.getReminderMode()
            finalAlarm.alert = ringtoneSubview.alert
            listener?.onDone(finalAlarm)
        }
        return layout
    }

    /**
     * Shared builder for the one-off dated scenes 5 and 13. The date row's instant becomes both
     * startTime and endTime, while hour and minutes come from the time row. New alarms default to
     * 10:00 today with the given early reminder, an empty delay and reminder mode 1.
     */
    private fun buildBasicLayout(
        context: Context,
        seed: Any?,
        listener: AlarmActionListener?,
        sceneType: Int,
        sceneId: Int,
        defaultTitle: String,
        defaultEarlyRemind: String
    ): SetAlarmLayout {
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_setalarm, null) as SetAlarmLayout
        layout.setType(sceneType)
        val titleSubview = AlarmSceneTitleSubview(context)
        val dateSubview = AlarmSceneDateSubview(context)
        val timeSubview = AlarmSceneTimeSubview(context)
        val ringtoneSubview = AlarmSceneRingtoneSubview(context)
        val advanceSubview = AlarmSceneAdvanceSubview(context)
        val delaySubview = AlarmSceneDelaySubview(context)
        val remindModeSubview = AlarmSceneRemindModeSubview(context)
        val deleteSubview = SetAlarmTitleDeleteSubView(context)

        layout.addSubView(titleSubview)
        // The date row is added before the time row here, the reverse of scene 16.
        layout.addSubView(dateSubview)
        layout.addSubView(timeSubview)
        layout.addSubView(ringtoneSubview)
        layout.addSubView(advanceSubview)
        layout.addSubView(delaySubview)
        layout.addSubView(remindModeSubview)
        layout.addSubView(deleteSubview)

        if (seed is Alarm) {
            val a = seed
            titleSubview.title = a.label
            timeSubview.setTime(a.hour, a.minutes)
            // Only the date portion matters to the user here, but the whole startTime instant is
            // handed to the date row; the time row is filled separately from hour and minutes.
            dateSubview.dateCalendar = CalendarUtils.getCalendarAt(a.startTime)
            ringtoneSubview.alarm = a
            ringtoneSubview.alert = a.alert
            advanceSubview.setEarlyReminder(a.earlyReminder)
            delaySubview.delayReminder = a.delayedReminder
            remindModeSubview.setReminderMode(a.reminderMode)
        }

        var alarm = (seed) as? Alarm
        if (alarm != null) {
            val a = alarm
            deleteSubview.visibility = View.VISIBLE
            deleteSubview.setOnClickListener { listener?.onDelete(a) }
        } else {
            deleteSubview.visibility = View.GONE
        }

        if (alarm == null) {
            alarm = Alarm()
            titleSubview.title = defaultTitle
            timeSubview.setTime(10, 0)
            // A new birthday or anniversary alarm starts on today's date, so the user is expected
            // to pick the real date before tapping Done.
            dateSubview.dateCalendar = Calendar.getInstance()
            advanceSubview.setEarlyReminder(defaultEarlyRemind)
            ringtoneSubview.alarm = alarm
            delaySubview.delayReminder = ""
            remindModeSubview.setReminderMode(1)
        }

        val finalAlarm: Alarm = alarm
        // The same listener runs on every Done tap and overwrites the same finalAlarm, so the last
        // tap's values are the ones passed to onDone.
        layout.onDoneClickListener = View.OnClickListener {
            finalAlarm.sceneType = sceneId
            finalAlarm.label = titleSubview.title
            finalAlarm.hour = timeSubview.hour
            finalAlarm.minutes = timeSubview.min
            val cal = dateSubview.dateCalendar
            finalAlarm.startTime = cal.getTimeInMillis()
            finalAlarm.endTime = cal.getTimeInMillis()
            // No repeat row exists in this layout, so repeat mode is forced to 0 and weekdays to
            // NONE on every Done. This also clears any repeat that an edited alarm had.
            finalAlarm.repeatMode = 0
            finalAlarm.weekdays = Weekdays.NONE
            finalAlarm.alert = ringtoneSubview.alert
            finalAlarm.earlyReminder = advanceSubview.getEarlyReminder()
            finalAlarm.delayedReminder = delaySubview.delayReminder
            finalAlarm.reminderMode = remindModeSubview.getReminderMode()
            // The listener receives the seed object itself when editing, so the caller sees the
            // new values on the Alarm it passed in.
            listener?.onDone(finalAlarm)
        }
        return layout
    }
}
