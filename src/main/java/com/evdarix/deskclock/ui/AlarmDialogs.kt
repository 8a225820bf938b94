/*
 * Builds the app's modal dialogs on the support AlertDialog: an app picker, an
 * airplane/Wi-Fi/Bluetooth target picker, date and time pickers, a message box, a single-choice
 * list and an alarm editor hosted by AdDialogFragment. Most show functions inflate a layout and
 * wire a Done view that passes values to a ResultCallback as untyped varargs and then dismisses.
 * Callers must therefore know the order and types each dialog sends. The switch dialog keeps its
 * three states in Ref.IntRef boxes: SwitchOptionClickListener writes them and DoneClickListener
 * reads them. The alarm editor stores its view and dialog in the object's alarmView and dialog
 * fields, which the touch-outside, back-press and close handlers read later.
 */
package com.evdarix.deskclock.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.android.absbase.helper.log.LogHelper
import com.android.absbase.utils.DeviceInfo
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.ResourcesHelper
import com.android.absbase.utils.ToastHelper
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.AlarmController
import com.evdarix.deskclock.alarms.AlarmSceneFactory
import com.evdarix.deskclock.alarms.SetAlarmLayout
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.provider.Alarm

import java.util.Calendar

import kotlin.jvm.internal.Ref

/**
 * The object keeps a View and a Dialog in its fields, which lint reports as a static leak; this
 * annotation silences that warning.
 */
@SuppressLint("StaticFieldLeak")
object AlarmDialogs {
  private val TAG = AlarmDialogs::class.java.simpleName

  /**
   * Set in showAlarmDialog's createDialog and read by consumeTouchOutside, consumeBackPress and
   * CloseClickListener; it keeps the last alarm editor's view and dialog until the next one
   * replaces them.
   */
  private var alarmView: View? = null
  private var dialog: Dialog? = null

  /**
   * Used by SwitchOptionClickListener to clear every option that a tap deselects.
   */
  private fun setUncheckedBackground(vararg views: View) {
    views.forEach {
      it.setBackgroundResource(R.drawable.rb_switch_un_checked_bg)
    }
  }

  private fun setCheckedBackground(vararg views: View) {
    views.forEach {
      it.setBackgroundResource(R.drawable.rb_switch_checked_bg)
    }
  }

  /**
   * Lists launchable apps in a four-column grid after loading them on a background thread. Done
   * passes the chosen app's package name, label and icon to the callback, or nothing if no app was
   * tapped, and always dismisses.
   */
  fun showAppPicker(context: Context, callback: ResultCallback?) {
    // -1 means no app has been chosen yet, and Done then skips the callback; otherwise it indexes
    // into items.
    var selectedApp: Int = -1
    // Handler() binds to the calling thread's Looper, so this must be called on the main thread
    // for the post below to touch views safely.
    val handler = Handler()
    val sheetBackgroundColor = ResourcesHelper.accentColor
    val statusBarColor = Color.parseColor("#80000000")

    val builder = AlertDialog.Builder(context)
    val view = LayoutInflater.from(context).inflate(R.layout.select_app_dialog, null)

    val recyclerView = view.findViewById<RecyclerView>(R.id.id_select_app_rv)
    recyclerView.layoutManager = GridLayoutManager(context, 4)
    val progressBar = view.findViewById<ProgressBar>(R.id.id_progress_bar)


    val dialog = builder.setView(view).create()
    val items = arrayListOf<AppItem>()
    // Collects the launchable apps off the main thread, then shows them in the grid.
    Thread(Runnable {
      val pm = context.getPackageManager()
      val appMap = PackageUtils.getInstalledApps(context)
      // Packages without a launch intent are dropped, so items holds only apps that can be
      // started.
      appMap.entries.forEach {
        if (pm.getLaunchIntentForPackage(it
                .value.packageName) != null) {
          items.add(AppItem(it.value.packageName, it.value.loadLabel(pm).toString(),
            it.value.loadIcon(pm)))
        }
      }

      val adapter = AppListAdapter(context, items)
      // Keeps exactly one item selected. For example, tapping index 2 and then index 5 clears item
      // 2's flag, sets item 5's, and redraws the grid so only item 5 shows the check mark.
      adapter.itemClickListener = object: AppListAdapter.ItemSelectionListener {
        override fun onItemSelected(element: Int) {
          ToastHelper.showToast("$element")
          selectedApp = element
          items.forEachIndexed { index, appItem ->
            appItem.selected = (index == element)
          }
          adapter.notifyDataSetChanged()
        }
      }
      // Runs on the handler's thread once the whole list is built; it attaches the adapter, hides
      // the spinner and reveals the grid.
      handler.post {
        recyclerView?.adapter = adapter
        progressBar.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
      }
    }).start()
    view.findViewById<View>(R.id.done).setOnClickListener {
      if (selectedApp != -1) {
        callback?.onResult(items[selectedApp].pkgName, items[selectedApp].label, items[selectedApp].iconDrawable)
      }
      dialog.dismiss()
    }

    dialog.setOnDismissListener {

    }

    dialog.setOnShowListener {

    }

    dialog.show()
    // After show(), the window width is set to 312 dp, converted to pixels by DeviceInfo.dp2px;
    // the date and time dialogs use the same step.
    dialog.window?.apply {
      val params = attributes
      params.width = DeviceInfo.dp2px(312F)
      attributes = params
    }
  }

  /**
   * Maps a state to two option backgrounds. -1 leaves both unchecked, 0 checks only the second
   * (off) view, and 1 checks only the first (on) view. Any other value leaves both backgrounds
   * unchanged.
   */
  fun setSwitchState(state: Int, firstView: TextView, secondView: TextView) {
    when (state) {
      -1 -> {
        firstView.setBackgroundResource(
          R.drawable.rb_switch_un_checked_bg)
        secondView.setBackgroundResource(
          R.drawable.rb_switch_un_checked_bg)
      }
      0 -> {
        firstView.setBackgroundResource(
          R.drawable.rb_switch_un_checked_bg)
        secondView.setBackgroundResource(R.drawable.rb_switch_checked_bg)
      }
      1 -> {
        firstView.setBackgroundResource(R.drawable.rb_switch_checked_bg)
        secondView.setBackgroundResource(
          R.drawable.rb_switch_un_checked_bg)
      }
    }
  }

  /**
   * Wi-Fi, Bluetooth and airplane mode targets, each on (1), off (0) or unset (-1); Done returns
   * air, wifi and bluetooth, in that order.
   */
  fun showSwitchSettingDialog(context: Context, air: Int, wifi: Int, bluetooth: Int, callback: ResultCallback?) {
    val view = LayoutInflater.from(context).inflate(R.layout.switch_setting_dialog, null)
    // Mutable boxes let the option listener change the values after this method returns, and the
    // Done listener reads the same boxes.
    val airState = Ref.IntRef().apply { element = air }
    val wifiState = Ref.IntRef().apply { element = wifi }
    val bluetoothState = Ref.IntRef().apply { element = bluetooth }
    val tvWifiOn = view.findViewById<TextView>(R.id.id_switch_tv_wifi_on)
    val tvWifiOff = view.findViewById<TextView>(R.id.id_switch_tv_wifi_off)
    val tvBluetoothOn = view.findViewById<TextView>(R.id.id_switch_tv_bluetooth_on)
    val tvBluetoothOff = view.findViewById<TextView>(R.id.id_switch_tv_bluetooth_off)
    val tvAirOff = view.findViewById<TextView>(R.id.id_switch_tv_air_off)
    val tvAirOn = view.findViewById<TextView>(R.id.id_switch_tv_air_on)
    setSwitchState(wifi, tvWifiOn, tvWifiOff)
    setSwitchState(bluetooth, tvBluetoothOn, tvBluetoothOff)
    setSwitchState(air, tvAirOn, tvAirOff)
    // One listener serves all six option views and tells them apart by view id.
    val optionListener = SwitchOptionClickListener(airState, wifiState, bluetoothState, tvWifiOn, tvWifiOff,
      tvBluetoothOn, tvBluetoothOff, tvAirOff, tvAirOn)
    listOf(tvWifiOn, tvWifiOff, tvBluetoothOn, tvBluetoothOff, tvAirOff, tvAirOn).forEach {
      it.setOnClickListener(optionListener)
    }
    val dialog = AlertDialog.Builder(context).setView(view).create()
    // DoneClickListener sends the boxes in constructor order, so the result arrives as air, wifi,
    // bluetooth.
    view.findViewById<View>(R.id.done).setOnClickListener(
      DoneClickListener(callback, airState, wifiState, bluetoothState, dialog))
    dialog.show()
  }

  /**
   * Done reads year, month and day from the DaySelector, wraps them in a SimpleDate and passes its
   * calendar as the single callback value.
   */
  fun showDaySelector(context: Context, calendar: Calendar?, callback: ResultCallback?) {
    val sheetBackgroundColor = ResourcesHelper.accentColor
    val statusBarColor = Color.parseColor("#80000000")

    val builder = AlertDialog.Builder(context)
    val view = LayoutInflater.from(context).inflate(R.layout.selector_day_dialog, null)
    val daySelector = view.findViewById<DaySelector>(R.id.day_selector)
    daySelector.setTime(calendar)
    daySelector.setColors(sheetBackgroundColor, Color.parseColor("#aa000000"))
    val dialog = builder.setView(view).create()

    view.findViewById<View>(R.id.done).setOnClickListener {
      val year = daySelector.year
      val month = daySelector.month
      val day = daySelector.day
      val date = com.evdarix.deskclock.data.SimpleDate(year, month, day)
      callback?.onResult(date.calendar)
      dialog.dismiss()
    }

    dialog.setOnDismissListener {

    }

    dialog.setOnShowListener {

    }

    dialog.show()
    dialog.window?.apply {
      val params = attributes
      params.width = DeviceInfo.dp2px(312F)
      attributes = params
    }
  }

  fun showTimeSelector(context: Context, calendar: Calendar?, callback: ResultCallback?) {
    // A null calendar falls back to the current time, so the selector always starts at a real hour
    // and minute.
    val calendar = calendar ?: Calendar.getInstance()
    val sheetBackgroundColor = ResourcesHelper.accentColor
    val statusBarColor = Color.parseColor("#80000000")

    val builder = AlertDialog.Builder(context)
    val view = LayoutInflater.from(context).inflate(R.layout.selector_time_dialog, null)
    val timeSelector = view.findViewById<TimeSelector>(R.id.time_selector)
    timeSelector.setTime(CalendarUtils.getHour(calendar), CalendarUtils.getMinute(calendar))
    timeSelector.setColors(sheetBackgroundColor, Color.parseColor("#aa000000"))

    val dialog = builder.setView(view).create()

    view.findViewById<View>(R.id.done).setOnClickListener {
      // The result is two values, hour then minute, as read from the TimeSelector.
      callback?.onResult(timeSelector.hour, timeSelector.minute)
      dialog.dismiss()
    }

    dialog.setOnDismissListener {

    }

    dialog.setOnShowListener {

    }

    dialog.show()
    dialog.window?.apply {
      val params = attributes
      params.width = DeviceInfo.dp2px(312F)
      attributes = params
    }
  }

  /**
   * The OK button always appears; it runs okListener when one is given and always dismisses.
   * Cancel appears only when cancelListener is non-null.
   */
  fun showAlertDialog(context: Context, text: String, @StringRes title: Int = R.string.dlg_title,
                      @StringRes okText: Int = R.string.dlg_btn_ok, @StringRes cancelText: Int = R.string.dlg_btn_cancel,
                      okListener: View.OnClickListener? = null, cancelListener: View.OnClickListener? = null) {
    val dlg = AlertDialog.Builder(context)
      .create()
    // The dialog is shown first and its window content is then replaced with layout_alert_dialog,
    // so the views below are looked up through the window.
    dlg.show()
    val window = dlg.window
    window.setContentView(R.layout.layout_alert_dialog)
    val tvTitle = window.findViewById<View>(R.id.title) as TextView
    val tvDetail = window.findViewById<View>(R.id.detail) as TextView
    val cancelView = window.findViewById<View>(R.id.btn_cancel) as TextView
    val btnPositive = window.findViewById<View>(R.id.btn_ok) as TextView

    tvTitle.setText(title)
    tvDetail.text = text
    cancelView.visibility = View.GONE
    btnPositive.setText(okText)
    btnPositive.setOnClickListener { v ->
      okListener?.onClick(v)
      dlg.dismiss()
    }
    // Pass a listener, even one that does nothing, to get a Cancel button; with null the button
    // stays hidden.
    if (cancelListener != null) {
      cancelView.visibility = View.VISIBLE
      cancelView.setText(cancelText)
      cancelView.setOnClickListener { v ->
        cancelListener.onClick(v)
        dlg.dismiss()
      }
    } else {
      cancelView.visibility = View.GONE
    }
  }

  /**
   * Preselects the entry equal to selectedItemText and falls back to index 0 when items is null or
   * the text is absent. For example, items ["a","b"] with text "c" gives indexOf -1, which becomes
   * 0. Each tap reports the tapped string without dismissing, so the caller uses the returned
   * dialog to close it.
   */
  fun showSingleChoiceDialog(context: Context, items: Array<String>?, selectedItemText: String,
                             listener: ItemChoiceListener): AlertDialog {
    var selectedIndex: Int? = items?.indexOf(selectedItemText)
    if (selectedIndex == null || selectedIndex == -1) {
      selectedIndex = 0
    }
    val builder = AlertDialog.Builder(context)
    builder.setSingleChoiceItems(items, selectedIndex) { di, i ->
      if (items != null) {
        listener.onItemChosen(di, items[i])
      }
    }
    val dialog = builder.create()
    dialog.show()
    return dialog
  }

  /**
   * The editor layout comes from AlarmSceneFactory for the alarm's sceneType. alarm must be
   * non-null when createDialog runs, or the !! throws.
   */
  fun showAlarmDialog(fragment: Fragment, alarm: Alarm?, controller: AlarmController?) {
    LogHelper.debug(TAG, "alarm = $alarm")
    AdDialogFragment.showDialog(fragment, object : AdDialogFragment.DialogCallback {
      override fun setupDialog(dialog: Dialog) {
        AdDialogFragment.DialogCallback.WindowStyler.applyStyle(dialog)
      }

      override fun getAdUnitId(): String {
        return "ad8"
      }

      override fun getDialogKey(): String {
        return "dialog"
      }

      override fun createDialog(dlg: AdDialogFragment): Dialog? {
        val context = fragment.activity
        val builder = AlertDialog.Builder(context)
        alarmView = AlarmSceneFactory.createLayout(context, alarm!!.sceneType, alarm,
          object: AlarmSceneFactory.AlarmActionListener {
            // Forwards the edited alarm to the controller, if one exists, and then closes the
            // hosting fragment.
            override fun onDone(alarm: Alarm) {
              controller?.onDone(alarm)
              dlg.dismiss()
            }

            // Deleting needs confirmation. Only OK calls controller.onDelete and closes the
            // editor, while Cancel closes just the confirmation box.
            override fun onDelete(alarm: Alarm) {
              val msg = fragment.resources.getString(
                R.string.set_alarm_delete_alarm_confirm_message)
              showAlertDialog(fragment.activity, msg,
                okText = R.string.dlg_btn_confirm, cancelText = R.string.dlg_btn_cancel,
                okListener = View.OnClickListener {
                  controller?.onDelete(alarm)
                  dlg.dismiss()
                }, cancelListener = NoOpClickListener)
            }
          })
        (alarmView as? SetAlarmLayout)?.onCloseClickListener = CloseClickListener
        // Stored in the object field so the touch, back and close handlers can pass it to
        // confirmDiscardChanges.
        dialog = builder.setView(alarmView).create()
        return dialog
      }

      // The touch is consumed only when the view is a SetAlarmLayout and confirmDiscardChanges
      // returns true; any other view type lets the event through.
      override fun consumeTouchOutside(event: MotionEvent): Boolean {
        (alarmView as? SetAlarmLayout)?.apply {
          if (confirmDiscardChanges(dialog)) {
            return true
          }
        }
        return false
      }

      // Follows the same rule as consumeTouchOutside for the back key.
      override fun consumeBackPress(): Boolean {
        (alarmView as? SetAlarmLayout)?.apply {
          if (confirmDiscardChanges(dialog)) {
            return true
          }
        }
        return false
      }
    })
  }

  /**
   * Holds a callback, and onShow takes no action.
   */
  class DialogShowListener constructor(private val callback: ResultCallback?) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {

    }
  }

  /**
   * Keeps airplane mode and the two radios exclusive. Choosing a Wi-Fi or Bluetooth option resets
   * air to NONE and unchecks both air views. Choosing an air option resets Wi-Fi and Bluetooth to
   * NONE and unchecks their four views. For example, starting from air=1, wifi=-1, bluetooth=-1,
   * tapping Wi-Fi off gives air=-1, wifi=0, bluetooth=-1.
   */
  class SwitchOptionClickListener constructor(private val airState: Ref.IntRef,
                                              private val wifiState: Ref.IntRef,
                                              private val bluetoothState: Ref.IntRef,
                                              private val tvWifiOn: TextView,
                                              private val tvWifiOff: TextView,
                                              private val tvBluetoothOn: TextView,
                                              private val tvBluetoothOff: TextView,
                                              private val tvAirOff: TextView,
                                              private val tvAirOn: TextView) : View.OnClickListener {
    /**
     * These match the values setSwitchState accepts and the values sent back through
     * DoneClickListener.
     */
    private val ON = 1
    private val NONE =  -1
    private val OFF = 0

    override fun onClick(view: View) {
      when (view.id) {
        R.id.id_switch_tv_wifi_on -> {
          airState.element = NONE
          wifiState.element = ON
          setUncheckedBackground(tvAirOn, tvAirOff, tvWifiOff)
          setCheckedBackground(tvWifiOn)
        }
        R.id.id_switch_tv_wifi_off -> {
          airState.element = NONE
          wifiState.element = OFF
          setUncheckedBackground(tvAirOn, tvAirOff, tvWifiOn)
          setCheckedBackground(tvWifiOff)
        }
        R.id.id_switch_tv_bluetooth_on -> {
          airState.element = NONE
          bluetoothState.element = ON
          setUncheckedBackground(tvAirOn, tvAirOff, tvBluetoothOff)
          setCheckedBackground(tvBluetoothOn)
        }
        R.id.id_switch_tv_bluetooth_off -> {
          airState.element = NONE
          bluetoothState.element = OFF
          setUncheckedBackground(tvAirOn, tvAirOff, tvBluetoothOn)
          setCheckedBackground(tvBluetoothOff)
        }
        R.id.id_switch_tv_air_on -> {
          airState.element = ON
          wifiState.element = NONE
          bluetoothState.element = NONE
          setUncheckedBackground(tvWifiOn, tvWifiOff, tvBluetoothOn, tvBluetoothOff, tvAirOff)
          setCheckedBackground(tvAirOn)
        }
        R.id.id_switch_tv_air_off -> {
          airState.element = OFF
          wifiState.element = NONE
          bluetoothState.element = NONE
          setUncheckedBackground(tvWifiOn, tvWifiOff, tvBluetoothOn, tvBluetoothOff, tvAirOn)
          setCheckedBackground(tvAirOff)
        }
      }
    }
  }

  /**
   * Holds a callback, and onDismiss takes no action.
   */
  class DismissListener constructor(private val callback: ResultCallback?) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {

    }
  }

  /**
   * Reports the three boxes in constructor order and then dismisses; with a null callback it only
   * dismisses.
   */
  class DoneClickListener constructor(private val callback: ResultCallback?,
                                      private val firstValue: Ref.IntRef,
                                      private val secondValue: Ref.IntRef,
                                      private val thirdValue: Ref.IntRef, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
      if (callback != null) {
        callback.onResult(firstValue.element, secondValue.element, thirdValue.element)
      }
      dialog.dismiss()
    }
  }

  /**
   * Values are untyped, and each dialog fixes its own shape: the app picker sends String, String,
   * Drawable; the switch dialog sends three Ints; the day dialog sends one calendar; the time
   * dialog sends hour and minute.
   */
  interface ResultCallback {
    fun onResult(vararg values: Any?)
  }

  interface ItemChoiceListener {
    fun onItemChosen(di: DialogInterface, item: String)
  }

  /** The host activity hands an edited alarm, with its uuid, to the fragment under fragmentTag. */
  interface AlarmUpdateListener {
    fun updateAlarm(alarm: Alarm, uuid: String, fragmentTag: String)
  }

  /**
   * The check mark comes from each AppItem's selected flag. A tap on an icon reports the bound
   * position to itemClickListener, which decides what becomes selected.
   */
  class AppListAdapter(private val context: Context, private val appItemList: List<AppItem>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selectedPosition: Int = -1
    var itemClickListener: ItemSelectionListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      holder as AppViewHolder?
      val appItem = appItemList[position]
      holder?.iconView?.setImageDrawable(appItem.iconDrawable)
      // Both branches set visibility, so a recycled holder never keeps the check mark of an item
      // it showed before.
      if (appItem.selected) {
        holder?.checkedView?.visibility = View.VISIBLE
      } else {
        holder?.checkedView?.visibility = View.INVISIBLE
      }
      holder?.nameView?.text = appItem.label
      // The lambda captures the position at bind time, and that is the index the picker uses into
      // its items list.
      holder?.iconView?.setOnClickListener {
        itemClickListener?.onItemSelected(position)
      }
    }
    interface ItemSelectionListener {
      fun onItemSelected(position: Int)
    }
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val rootView = LayoutInflater.from(context).inflate(R.layout.item_select_app, group, false)
      return AppViewHolder(rootView)
    }

    override fun getItemCount(): Int {
      return appItemList.size
    }

  }
  class AppViewHolder(view: View): RecyclerView.ViewHolder(view) {

    /**
     * These are nullable because findViewById returns null when the layout lacks the id, and
     * onBindViewHolder uses safe calls on them.
     */
    var iconView: ImageView? = view.findViewById(R.id.id_iv_app_icon)
    var checkedView: ImageView? = view.findViewById(R.id.id_iv_checked)
    var nameView: TextView? = view.findViewById(R.id.id_tv_app_name)
  }

  /**
   * selected is changed by the picker's selection listener and read when the item is bound.
   */
  class AppItem(val pkgName: String, val label: String, val iconDrawable: Drawable) {
    var selected: Boolean = false
  }

  /**
   * Passed as cancelListener so that showAlertDialog shows a Cancel button that only dismisses.
   */
  private object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {}
  }
  /**
   * Acts on whatever alarmView and dialog hold when clicked, which is the alarm editor created
   * most recently.
   */
  private object CloseClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
      (alarmView as? SetAlarmLayout)?.confirmDiscardChanges(dialog)
    }
  }
}
