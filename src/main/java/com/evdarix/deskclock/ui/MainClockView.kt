/*
 * Hosts the desk clock face and keeps it in step with the chosen clock style and the current
 * theme. After inflation it looks up its child views, applies the theme colors and draws once.
 * Later redraws come from updateClockDisplay, which is called by theme events, by the optional
 * time broadcast receiver and by the end of a flip. Each redraw shows the digital TextClock, the
 * plain AnalogClock or the themed AnalogClock2, depending on the style and on whether the current
 * theme supplies a dial config. In analog style, while themes are loaded, a flip transition is
 * prepared toward the face of the next loaded theme.
 */
package com.evdarix.deskclock.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import com.evdarix.deskclock.ClockThemeUtils
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.data.DeskclockSettings
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.evdarix.deskclock.plugin.clockface.FlipOnClickListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainClockView : LinearLayout {
  private var hairlineView: View? = null
  private var nextAlarmIconView: TextView? = null
  private var nextAlarmView: TextView? = null
  private var dateView: TextView? = null
  private var analogClockView: AnalogClock? = null
  private var digitalClockView: TextClock? = null
  private var changeThemeTipView: TextView? = null
  /**
   * Last date visibility given to updateClockDisplay. The time receiver, flip end and theme events
   * read it back, so they keep the same date state.
   */
  private var dateVisible = false
  /**
   * Read and passed through on each redraw. A null here makes updateClockDisplay fall back to its
   * string resource.
   */
  private var fullDateFormat: String? = null
  private var abbrevDateFormat: String? = null
  private var viewTransition: FlipOnClickListener? = null
  var clockView: AnalogClock2? = null
    private set
  /**
   * View picked by the last updateClockDisplay. It is null after a digital or unmatched style.
   */
  private var currentClockView: View? = null
  var timeReceiver: BroadcastReceiver? = null

  constructor(context: Context) : super(context) {}
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}
  constructor(context: Context, attrs: AttributeSet, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {}

  /**
   * Hides the change-theme tip once the setting records it as done and shows it otherwise. It does
   * nothing when the layout has no tip view.
   */
  private fun updateChangeTipVisibility() {
    if (DeskclockSettings.isChangeThemeTipDone()) {
      if (changeThemeTipView != null) {
        changeThemeTipView!!.visibility = View.GONE
      }
    } else if (changeThemeTipView != null) {
      changeThemeTipView!!.visibility = View.VISIBLE
    }
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    hairlineView = findViewById(R.id.hairline)
    // TextClock exists only from API 17, so older devices keep no digital view and every digital
    // branch skips it.
    digitalClockView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      findViewById<View>(R.id.digital_clock) as TextClock
    } else {
      null
    }
    changeThemeTipView = findViewById<View>(R.id.change_theme_tips) as TextView?
    analogClockView = findViewById<View>(R.id.analog_clock) as AnalogClock
    clockView = findViewById<View>(R.id.clock_view) as AnalogClock2
    nextAlarmIconView = findViewById<View>(R.id.nextAlarmIcon) as TextView?
    nextAlarmView = findViewById<View>(R.id.nextAlarm) as TextView?
    dateView = findViewById<View>(R.id.date) as TextView?
    ClockThemeUtils.initClockFrame(this)
    // Must run after all the lookups above, because it recolors those views and then calls
    // updateClockDisplay. It does nothing at all when no theme resolver is current.
    onApplyThemeEvent(null)
    // The receiver is built only when ClockThemeUtils allows it. Each broadcast redraws the clock
    // with the stored date visibility and formats.
    if (ClockThemeUtils.shouldUseTimeReceiver()) {
      timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          updateClockDisplay(context, dateVisible, abbrevDateFormat, fullDateFormat)
        }
      }
    }
    updateChangeTipVisibility()
  }

  /**
   * Null formats are resolved from string resources on every call. The given dateVisible is stored
   * so that later redraws reuse it.
   */
  fun updateClockDisplay(
    context: Context,
    dateVisible: Boolean = this.dateVisible,
    abbrevDateFormat: String? = null,
    fullDateFormat: String? = null
  ) {
    var abbrevDateFormat: String? = abbrevDateFormat
    var fullDateFormat: String? = fullDateFormat
    var newClockView: View? = null
    val dialConfig: Any?
    if (abbrevDateFormat == null) {
      abbrevDateFormat = context.getString(R.string.abbrev_wday_month_day_no_year)
    }
    if (fullDateFormat == null) {
      fullDateFormat = context.getString(R.string.full_wday_month_day_no_year)
    }
    this.dateVisible = dateVisible
    ClockThemeUtils.refreshClockFrame(context, this)
    ClockThemeUtils.updateDate(abbrevDateFormat, fullDateFormat, this)
    // The hairline appears only together with the date.
    hairlineView?.visibility = if (dateVisible) View.VISIBLE else View.GONE
    val transitionHandler: View?
    val is24HoursFormate = DataModel.getDataModel().is24HourFormat()
    val clockStyle = DataModel.getDataModel().getClockStyle()
    val theme = ThemeRegistry.getCurrentResolver()

    if (clockStyle != null) {
      when (clockStyle) {
        DataModel.ClockStyle.ANALOG -> {
          if (digitalClockView != null) {
            ClockThemeUtils.setTimeFormat(digitalClockView, false)
            digitalClockView?.visibility = View.GONE
          }

          // With no current theme the dial config is null, so the plain AnalogClock is used.
          dialConfig = if (null != theme) theme.getDialConfig() else null

          if (null == dialConfig) {
            analogClockView?.visibility = View.VISIBLE
            analogClockView?.set24HourMode(is24HoursFormate)
            this.clockView?.visibility = View.GONE
            newClockView = analogClockView
            transitionHandler = newClockView
          } else {
            this.clockView?.set24HourMode(is24HoursFormate)
            analogClockView?.visibility = View.GONE
            this.clockView?.visibility = View.VISIBLE
            newClockView = this.clockView
            transitionHandler = newClockView
          }
        }
        DataModel.ClockStyle.DIGITAL -> {
          if (digitalClockView != null) {
            ClockThemeUtils.setTimeFormat(digitalClockView, is24HoursFormate)
            digitalClockView?.visibility = View.VISIBLE
          }

          transitionHandler = null
          // The hidden analog views are reset to 12-hour mode.
          analogClockView?.set24HourMode(false)
          analogClockView?.visibility = View.GONE

          this.clockView?.set24HourMode(false)
          this.clockView?.visibility = View.GONE
        }
        else -> {
          transitionHandler = null
        }
      }
    } else {
      transitionHandler = null
    }

    // Only the analog style has a flip target, and only while a theme is loaded to flip to.
    // Digital and other styles set none.
    if (transitionHandler != null && ThemeRegistry.getLoadedPackageNames().isNotEmpty()) {
      // Flip over to the clock face of the next loaded theme, wrapping to the first one.
      val packs = ThemeRegistry.getLoadedPackageNames()
      val current = ThemeRegistry.getCurrentPackageName()
      val currentIndex = packs.indexOf(current)
      // If the current package is missing, indexOf gives -1 and the flip targets packs[0]. With
      // three packs and the current one at index 2, the check 3 < 3 fails and the target wraps to
      // index 0.
      val next = packs[if (currentIndex + 1 < packs.size) currentIndex + 1 else 0]
      // A package with no resolver falls back to the current resolver. The !! below throws if both
      // are null.
      val nextTheme = ThemeRegistry.getResolver(next) ?: ThemeRegistry.getCurrentResolver()
      // Uses the same rule as the ANALOG branch: no dial config means AnalogClock, otherwise
      // AnalogClock2.
      val nextClockView = if (nextTheme!!.getDialConfig() == null) analogClockView else this.clockView

      viewTransition = FlipOnClickListener(transitionHandler, nextClockView).apply {
        callback = object : FlipOnClickListener.FlipCallback {
          override fun onFlipStart() {
            // The first flip marks the tip as done and hides it.
            if (!DeskclockSettings.isChangeThemeTipDone()) {
              DeskclockSettings.markChangeThemeTipDone()
              updateChangeTipVisibility()
            }
          }

          override fun onFlipEnd() {
            // Redrawing here builds a fresh listener whenever the analog and loaded-theme
            // conditions still hold.
            updateClockDisplay(
              context,
              this@MainClockView.dateVisible,
              this@MainClockView.abbrevDateFormat,
              this@MainClockView.fullDateFormat
            )
          }
        }
      }
    }

    currentClockView = newClockView
  }

  /**
   * Applies the value as alpha to AnalogClock2 only. The other clock views keep their alpha.
   */
  fun setOffestY(offset: Float) {
    if (clockView != null) {
      clockView!!.setAlpha(offset)
    }
  }

  /**
   * EventBus delivers ApplyThemeEvent on the main thread, so the view changes below happen on the
   * UI thread. onFinishInflate also calls it directly, with a null event.
   */
  @Subscribe(
    threadMode = ThreadMode.MAIN
  )
  fun onApplyThemeEvent(applyThemeEvent: ApplyThemeEvent?) {

    val theme = ThemeRegistry.getCurrentResolver()

    if (theme != null) {
      // A single theme text color is shared by the date, the next alarm text and icon, and the
      // digital clock.
      val clockColor = theme.getColor(theme.themeData.textColor)

      dateView?.setTextColor(clockColor)
      nextAlarmView?.setTextColor(clockColor)
      nextAlarmIconView?.setTextColor(clockColor)
      digitalClockView?.setTextColor(clockColor)
      clockView?.onApplyThemeEvent(applyThemeEvent)

      updateClockDisplay(context, dateVisible, abbrevDateFormat, fullDateFormat)
    }
  }
}
