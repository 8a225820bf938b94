/*
 * Shows a full-screen bedside clock whose flip-number hour and minute views, AM/PM text, date and
 * next-alarm line are refreshed on resume, on minute ticks and time changes, and when alarms
 * change. Touches on the gesture root view bring back a row of controls for Wi-Fi, mobile data,
 * flashlight, color and exit, which fade out again after an idle delay. Vertical swipes away from
 * the screen edges set a stored window brightness, and double taps toggle the flashlight after a
 * camera permission check. One handler holds the hide-controls and screen-timeout runnables, and
 * keepScreenOn re-arms both of them. bindViews runs again in onConfigurationChanged, which
 * replaces every lateinit view field, so code that may run early checks fullscreenContent first.
 */
package com.evdarix.deskclock.bedside

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.absbase.AppContext
import com.android.absbase.receiver.NetworkStateReceiver
import com.android.absbase.receiver.TimeChangedReceiver
import com.android.absbase.utils.DeviceInfo
import com.android.absbase.utils.ToastHelper
import com.android.permissions.compat.PermissionCallbacks
import com.android.permissions.compat.PermissionCompat
import com.android.permissions.compat.PermissionCompats
import com.evdarix.deskclock.ClockThemeUtils
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.AlarmListener
import com.evdarix.deskclock.alarms.AlarmStateManager
import com.evdarix.deskclock.data.DeskclockSettings
import com.evdarix.deskclock.function.FunctionHub
import com.evdarix.deskclock.function.MobileState
import com.evdarix.deskclock.function.SettingsHelper
import com.evdarix.deskclock.function.WifiState
import com.evdarix.deskclock.ui.FlipNumbersView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class BedsideActivity : Activity(), ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, PermissionCallbacks {
  /**
   * Turned on only by the start-sleep extra; while true, orientation is locked to portrait,
   * keepScreenOn uses the cartoon time as its timeout, and back leaves sleep mode instead of
   * finishing.
   */
  private var sleepMode: Boolean = false

  /**
   * Set true just before finish and reset to false in onStart and onRestart.
   */
  private var exiting: Boolean = false

  /**
   * Holds a color value taken from sFilterColors rather than an array position; -1 means no stored
   * color.
   */
  private var colorIndex: Int = -1

  private val handler = Handler()
  /**
   * Chooses between the stored standby time and the fixed SCREEN_TIMEOUT_SECONDS in keepScreenOn
   * when not in sleep mode.
   */
  private var screenMode = SCREEN_MODE_DEFAULT

  private val permissionHelper: PermissionCompat = PermissionCompats.create()

  private lateinit var fullscreenContent: GestureDetectorView
  private lateinit var buttonFadeOutAnimation: AlphaAnimation
  private lateinit var secondaryFadeOutAnimation: AlphaAnimation
  private lateinit var fadeInAnimation: AlphaAnimation

  private lateinit var amPmView: TextView
  private lateinit var dateView: TextView
  private lateinit var hourLayout: FlipNumbersView
  private lateinit var minuteLayout: FlipNumbersView
  private lateinit var alarmIcon: ImageView
  private lateinit var nextAlarmView: TextView
  private lateinit var btnExit: ImageView
  private lateinit var btnColor: ImageView
  private lateinit var btnWifi: ImageView
  private lateinit var btnGprs: ImageView
  private lateinit var btnLight: ImageView
  private lateinit var bedsideLayout: RelativeLayout
  private lateinit var tipView: ImageView

  /**
   * Zero means not yet measured; adjustBrightnessBySwipe fills it in lazily from the root view's
   * height.
   */
  private var swipeRange: Int = 0
  /**
   * Key under which the alarm listener is registered in onResume and removed in onPause.
   */
  private val listenerId: Int = hashCode()

  companion object {
    // Lives in the companion object, so it is shared by all instances: set true in onResume and
    // false in onDestroy.
    private var resumed = false
    private val EDGE_SIZE = DeviceInfo.dp2px(15f)
    private val TAG = BedsideActivity::class.java.simpleName
    // Milliseconds of inactivity before the controls fade out.
    private var IDLE_TIMEOUT: Long = 5000
    private var ANIMATION_DURATION: Long = 500
    private const val DEFAULT_ALPHA_VALUE: Int = 135
    private var DATE_FORMAT: String = "yyyy-MM-dd E"

    private var EXTRA_START_SLEEP = "startsleep"

    private var SCREEN_MODE_DEFAULT = 2
    private var SCREEN_MODE_ALT = 1
    private var SCREEN_TIMEOUT_SECONDS = 10 // Screen-on time outside sleep mode and the default screen mode
    // Swipe results are clamped to this range; setWindowBrightness divides by 255, so 1 to 255
    // becomes about 0.004 to 1.0.
    private var MIN_BRIGHTNESS = 1
    private var MAX_BRIGHTNESS = 255

    // Loaded once, on first use, from the application context; cycleColor steps through these five
    // colors in order.
    val sFilterColors by lazy {
      AppContext.getContext().resources.run {
        intArrayOf(getColor(R.color.fullscreen_clock_color_A),
            getColor(R.color.fullscreen_clock_color_B),
            getColor(R.color.fullscreen_clock_color_C),
            getColor(R.color.fullscreen_clock_color_D),
            getColor(R.color.fullscreen_clock_color_E))
      }
    }

    fun start(context: Context) {
      context.startActivity(Intent(context, BedsideActivity::class.java).apply {
        // NEW_TASK lets a non-activity context, such as a service or receiver, start the activity.
        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      })
    }

    // Returns an empty string in 24-hour mode; otherwise the locale's AM/PM marker for the
    // calendar's time, from the "a" pattern.
    fun formatAmPm(context: Context, calendar: Calendar): String {
      val amPmStyle: String
      if (DeskclockSettings.is24HourMode()) {
        amPmStyle = ""
      } else {
        val cal = calendar
        amPmStyle = SimpleDateFormat("a").format(cal.time)
      }

      return amPmStyle
    }

    private fun applyToEach(views: Array<out View>, action: (View) -> Unit) {
      views.forEach { v -> action(v) }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Must come before setContentView, because window features cannot be requested after content
    // is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_bedside)
    colorIndex = DeskclockSettings.bedsideColor
    // No stored color falls back to the first palette color.
    if (colorIndex == -1) colorIndex = sFilterColors[0]

    // The animations are built before bindViews, so the posted showControls and the hide runnable
    // find them initialized.
    buttonFadeOutAnimation = AlphaAnimation(1f, 0f).apply {
      this.duration = ANIMATION_DURATION
    }

    secondaryFadeOutAnimation = AlphaAnimation(1f, 0f).apply {
      this.duration = ANIMATION_DURATION
    }

    fadeInAnimation = AlphaAnimation(0f, 1f).apply { this.duration = ANIMATION_DURATION }
    bindViews()

    // Runs after bindViews, so keepScreenOn in sleep mode works on a bound window and timers.
    handleIntent(intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    handleIntent(intent)
  }

  /**
   * Restarts the idle timer on each call, and fades in only the views that are not already
   * visible, so repeated touches do not restart the animation on shown controls.
   */
  private fun showControls() {
    if (!::fullscreenContent.isInitialized) return
    handler.removeCallbacks(hideControlsRunnable)
    handler.postDelayed(hideControlsRunnable, IDLE_TIMEOUT)
    applyToEach(arrayOf(btnWifi, btnExit, btnGprs, btnLight, dateView, nextAlarmView, alarmIcon, btnColor)) {
      if (it.visibility != View.VISIBLE) {
        it.visibility = View.VISIBLE
        it.clearAnimation()
        it.startAnimation(fadeInAnimation)
      }
    }
  }

  private fun cycleColor() {
    // Starts past the last position, so a color missing from the palette falls through to position
    // 0 below.
    var foundColor: Int = sFilterColors.size
    for (i in 0..sFilterColors.size - 1) {
      if (sFilterColors[i] == colorIndex) {
        foundColor = i
        break
      }
    }
    // Wraps around, e.g. with five colors position 4 goes to 0, position 1 goes to 2, and a
    // not-found color (5) goes to 0.
    foundColor = if (foundColor < sFilterColors.size - 1) foundColor + 1 else 0
    colorIndex = sFilterColors[foundColor]
    // Saved so the next launch starts with this color, then applied to the whole current layout.
    DeskclockSettings.setBedsideColor(colorIndex)
    tintChildren(fullscreenContent, colorIndex)
  }

  private fun clearKeepScreenOn() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Inflating again creates new views, so listeners, tint and text must be set again on them.
    setContentView(R.layout.activity_bedside)
    bindViews()
    refreshClock()
    setImmersiveMode()
  }

  override fun onStart() {
    super.onStart()
    exiting = false
  }

  override fun onRestart() {
    super.onRestart()
    exiting = false
  }

  override fun onResume() {
    super.onResume()
    // Refreshes at once, because the tick broadcast only arrives at the next minute boundary.
    refreshClock()
    // The clock follows the minute ticks and time changes while it is in the foreground.
    registerReceiver(timeReceiver, IntentFilter().apply {
      addAction(Intent.ACTION_TIME_TICK)
      addAction(Intent.ACTION_TIME_CHANGED)
      addAction(Intent.ACTION_TIMEZONE_CHANGED)
    })
    // A new listener object is registered on each resume; onPause removes it by listenerId.
    AlarmStateManager.register(object : AlarmListener {
      override fun onAlarmsChanged() {
        updateNextAlarm()
      }
    }, listenerId)

    // With DEFAULT 2 and ALT 1 the second test is true, so any non-default mode is reset to
    // default on resume.
    if (screenMode != SCREEN_MODE_DEFAULT && SCREEN_MODE_DEFAULT != SCREEN_MODE_ALT) screenMode = SCREEN_MODE_DEFAULT

    // Re-arms the hide and timeout timers, then restores the stored brightness and the immersive
    // flags that leaving the activity may have reset.
    keepScreenOn()
    applyBrightness()
    setImmersiveMode()
    resumed = true
  }

  override fun onPause() {
    super.onPause()
    unregisterReceiver(timeReceiver)
    AlarmStateManager.unregister(listenerId)
    // -1 hands brightness back to the system while the activity is not in front.
    setWindowBrightness(-1)
  }

  override fun onStop() {
    super.onStop()
    // Passing null drops every pending runnable and message on this handler, including the hide
    // and timeout timers.
    handler.removeCallbacksAndMessages(null)
    clearKeepScreenOn()
  }

  private fun handleIntent(intent: Intent) {
    System.gc()
    // Only a true extra changes state; an intent without it leaves the current sleepMode as it is.
    if (intent.getBooleanExtra(EXTRA_START_SLEEP, false)) {
      sleepMode = true
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

      keepScreenOn()
    }
  }

  /**
   * The 12-hour branch maps Calendar.HOUR 0 to 12, so 00:30 shows 12 and 13:05 shows 1; the
   * 24-hour branch shows 0 to 23. The Wi-Fi icon is not set here, only from clicks and network
   * callbacks.
   */
  private fun refreshClock() {
    updateMobileIcon()
    updateFlashlightIcon()
    val context = applicationContext
    val myTime = Calendar.getInstance()
    val hourBase: Int = if (DeskclockSettings.is24HourMode()) {
      myTime.get(Calendar.HOUR_OF_DAY)
    } else {
      var h: Int = myTime.get(Calendar.HOUR)
      if (h == 0) h = 12
      h
    }
    val minutes = myTime.get(Calendar.MINUTE)
    amPmView.text = formatAmPm(context, myTime)
    hourLayout.setNumber(hourBase)
    minuteLayout.setNumber(minutes)
    // The pattern gives year-month-day followed by the abbreviated weekday name.
    dateView.text = SimpleDateFormat(DATE_FORMAT).format(Date(myTime.timeInMillis))
    updateNextAlarm()
  }

  override fun onDestroy() {
    super.onDestroy()
    resumed = false
  }

  override fun onBackPressed() {
    // The first back in sleep mode only unlocks orientation and shows the layout and controls; a
    // later back finishes.
    if (sleepMode) {
      sleepMode = false
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
      if (::bedsideLayout.isInitialized) bedsideLayout.visibility = View.VISIBLE
      showControls()
    } else {
      exitActivity()
    }
  }

  private fun exitActivity() {
    exiting = true
    finish()
  }

  /**
   * Fades all eight controls with one shared animation; the listener makes them INVISIBLE when it
   * starts, so showControls treats them as hidden and fades them in on the next touch.
   */
  private val hideControlsRunnable = Runnable {
    if (!::fullscreenContent.isInitialized) return@Runnable
    buttonFadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
        // The runnable can fire after the views are gone, so the check repeats inside the
        // listener.
        if (!this@BedsideActivity::fullscreenContent.isInitialized) return
        applyToEach(arrayOf(btnWifi, btnExit, btnGprs, btnLight, dateView, nextAlarmView, alarmIcon, btnColor)) {
          it.visibility = View.INVISIBLE
        }
      }

      override fun onAnimationEnd(animation: Animation) {}
      override fun onAnimationRepeat(animation: Animation) {}
    })
    applyToEach(arrayOf(btnWifi, btnExit, btnGprs, btnLight, dateView, nextAlarmView, alarmIcon, btnColor)) {
      it.startAnimation(buttonFadeOutAnimation)
    }
  }

  private fun setImmersiveMode() {
    // Sticky immersive flags let the user swipe the bars in briefly and then hide them again.
    fullscreenContent.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_FULLSCREEN
        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
  }

  /**
   * Each as-cast throws if the layout holds a different view type at that id.
   */
  private fun bindViews() {
    // The gesture view is the root used for the immersive flags and the color tint.
    fullscreenContent = findViewById(R.id.fullscreen_content) as GestureDetectorView
    amPmView = findViewById(R.id.amPm) as TextView
    dateView = findViewById(R.id.date) as TextView

    btnExit = findViewById(R.id.btn_exit) as ImageView
    btnGprs = findViewById(R.id.btn_gprs) as ImageView
    btnLight = findViewById(R.id.btn_light) as ImageView
    nextAlarmView = findViewById(R.id.next_alarm) as TextView
    hourLayout = findViewById(R.id.hour_layout) as FlipNumbersView
    minuteLayout = findViewById(R.id.minute_layout) as FlipNumbersView
    btnWifi = findViewById(R.id.btn_wifi) as ImageView
    alarmIcon = findViewById(R.id.alarm_icon) as ImageView
    tipView = findViewById(R.id.tip_view) as ImageView
    bedsideLayout = findViewById(R.id.bedside_layout) as RelativeLayout
    btnColor = findViewById(R.id.btn_color) as ImageView

    // The tip view gets the shared listener too; onClick has no branch for it, so tapping it only
    // runs keepScreenOn.
    applyToEach(arrayOf(btnWifi, btnGprs, btnLight, btnExit, tipView, btnColor)) {
      it.setOnClickListener(this@BedsideActivity)
    }
    fullscreenContent.setFullscreenclockListener(object : GestureDetectorView.FullscreenClockListener {
      override fun onDoubleTapRelease() {
        toggleFlashlight()
      }

      override fun onScrolled(e1: MotionEvent, e2: MotionEvent, distanceY: Float) {
        // Swipes starting within EDGE_SIZE (15 dp in pixels) of any screen edge are ignored, so
        // gestures from the edges that pull in system bars do not change brightness.
        if (e1.rawX < EDGE_SIZE
            || e1.rawX > (DeviceInfo.getScreenWidth() - EDGE_SIZE)
            || e1.rawY < EDGE_SIZE
            || e1.rawY > (DeviceInfo.getScreenHeight() - EDGE_SIZE)) {
          return
        }
        adjustBrightnessBySwipe(distanceY)
      }

      override fun onTouchEnded() {
        // Each touch end shows the controls and restarts both the idle and screen-on timers.
        showControls()
        keepScreenOn()
      }
    })

    val orientation = resources.configuration.orientation
    // Reset so the next swipe measures the height of the newly bound layout.
    swipeRange = 0
    // Posted, so it runs after the current lifecycle callback returns.
    handler.post {
      showControls()
    }
    setImmersiveMode()
    tintChildren(fullscreenContent, colorIndex)
    // The tip is shown once: it is marked shown when its animation starts, made GONE when it ends,
    // and started 500 ms after binding on the root view's queue.
    if (DeskclockSettings.isBedsideTipNeeded()) {
      val tipViewTemp = findViewById<View>(R.id.tip_view)
      val tipAnimation = AnimationUtils.loadAnimation(this, R.anim.bedside_tip_animation) as AnimationSet
      tipAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
          tipViewTemp.visibility = View.GONE
        }

        override fun onAnimationStart(animation: Animation) {
          DeskclockSettings.markBedsideTipShown()
        }
      })
      fullscreenContent.postDelayed({
        tipViewTemp.visibility = View.VISIBLE
        tipViewTemp.startAnimation(tipAnimation)
      }, 500)
    } else {
      tipView.visibility = View.GONE
    }
  }

  /**
   * Recurses through nested groups; TextViews get the text color, ImageViews a color filter, and
   * other views are left as they are. The group passed in is not tinted itself.
   */
  private fun tintChildren(viewGroup: ViewGroup?, filterColor: Int) {
    if (viewGroup == null) return
    for (i in 0..viewGroup.childCount - 1) {
      val view = viewGroup.getChildAt(i)
      if (view is TextView) {
        view.setTextColor(filterColor)
      } else if (view is ImageView) {
        view.setColorFilter(filterColor)
      } else if (view is ViewGroup) {
        tintChildren(view, filterColor)
      }
    }
  }

  private fun updateNextAlarm() {
    ClockThemeUtils.updateAlarmInfo(this, alarmIcon, nextAlarmView)
  }

  override fun onClick(v: View) {
    // Any tap restarts the hide and screen-on timers first.
    keepScreenOn()
    when (v.id) {
      R.id.btn_wifi -> {
        FunctionHub.refreshWifi()
        val success: Boolean
        if (WifiState.get() == SettingsHelper.STATE_ON) {
          success = WifiState.set(false)
        } else {
          success = WifiState.set(true)
        }
        // When toggling fails, the Wi-Fi settings screen is opened only if that component resolves
        // or the settings app is available.
        if (!success) {
          val intent = Intent(Intent.ACTION_MAIN).apply {
            this.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings")
          }
          if (SettingsHelper.canHandle(intent) || SettingsHelper.isSettingsAvailable()) {
            SettingsHelper.openWifiSettings()
          }
        }
        updateWifiIcon()
      }
      R.id.btn_gprs -> {
        // The result of set is not checked; the icon is redrawn from MobileState afterward.
        val mobile = FunctionHub.getMobile()
        if (MobileState.get() == SettingsHelper.STATE_ON) {
          mobile.set(false)
        } else {
          mobile.set(true)
        }
        updateMobileIcon()
      }
      R.id.btn_exit -> exitActivity()
      R.id.btn_light -> toggleFlashlight()
      R.id.btn_color -> cycleColor()
      else -> {
      }
    }
  }

  private fun updateWifiIcon() {
    FunctionHub.refreshWifi()
    if (WifiState.get() == SettingsHelper.STATE_ON) {
      btnWifi.setImageResource(R.drawable.bedside_icon_wifi_on)
    } else {
      btnWifi.setImageResource(R.drawable.bedside_icon_wifi_off)
    }
  }

  private fun updateMobileIcon() {
    FunctionHub.getMobile()
    if (MobileState.get() == SettingsHelper.STATE_ON) {
      btnGprs.setImageResource(R.drawable.bedside_icon_mobile_on)
    } else {
      btnGprs.setImageResource(R.drawable.bedside_icon_mobile_off)
    }
  }

  private fun updateFlashlightIcon() {
    if (FunctionHub.getFlashlight().state ==
        SettingsHelper.STATE_ON) {
      btnLight.setImageResource(R.drawable.bedside_icon_flashlight_on)
    } else {
      btnLight.setImageResource(R.drawable.bedside_icon_flashlight_off)
    }
  }

  /**
   * Without CAMERA permission, the tap only requests it; onPermissionsGranted then does the
   * toggle, so one tap still toggles once permission is granted.
   */
  private fun toggleFlashlight() {
    if (permissionHelper.hasPermissions(this, Manifest.permission.CAMERA)) {
      FunctionHub.getFlashlight().toggle()
      updateFlashlightIcon()
    } else {
      permissionHelper.requestPermissions(
          this,
          getString(R.string.permission_camera_ration_tips),
          Manifest.permission.CAMERA)
    }
  }

  /**
   * On permissions deny
   *
   * @param requestCode The request code
   * @param perms       The denied permissions list
   */
  override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    // A permanent denial also opens the app settings page; the toast is shown in both cases.
    if (permissionHelper.isPermanentlyDenied(this, Manifest.permission.CAMERA)) {
      permissionHelper.openAppSettings(this)
    }
    ToastHelper.showToast(getString(R.string.permission_deny_tips))
  }

  /**
   * On permissions granted
   *
   * @param requestCode The request code
   * @param perms       The granted permissions list
   */
  override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    FunctionHub.getFlashlight().toggle()
    updateFlashlightIcon()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Passes this activity as the callbacks object for the granted and denied results.
    permissionHelper.handlePermissionResult(requestCode, permissions, grantResults, this)
  }

  private fun applyBrightness() {
    val brightness = DeskclockSettings.bedsideBrightness
    // -1 means no stored brightness, so the window keeps its current setting.
    if (brightness != -1) setWindowBrightness(brightness)
  }

  override fun onAttachedToWindow() {
    // Network updates are received only while the activity is attached to a window.
    NetworkStateReceiver.getInstance().register(networkListener)
  }

  override fun onDetachedFromWindow() {
    NetworkStateReceiver.getInstance().unregister(networkListener)
  }

  private val networkListener = object : NetworkStateReceiver.NetworkListener {
    override fun onNetworkStateChanged(type: NetworkStateReceiver.NetworkType, state: NetworkStateReceiver.NetworkState) {
      updateMobileIcon()
      updateWifiIcon()
    }

    override fun onConnectivityChanged() {

    }
  }

  private fun readScreenBrightness(): Int {
    var screenBrightness = MAX_BRIGHTNESS
    try {
      // Falls back to MAX_BRIGHTNESS if the system setting cannot be read.
      screenBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
    } catch (e: Exception) {
    }
    return screenBrightness
  }

  private fun setWindowBrightness(brightness: Int) {
    val window = window
    val lp = window.attributes
    // -1f is the window's "no override" value, so the system brightness applies; otherwise e.g.
    // 128 becomes about 0.502.
    lp.screenBrightness = if (brightness == -1) -1f else brightness / 255f
    window.attributes = lp
  }

  private fun adjustBrightnessBySwipe(distance: Float) {
    // A height of zero leaves swipeRange at 0, so the swipe is skipped and measurement is tried
    // again on the next scroll.
    if (swipeRange == 0) {
      swipeRange = fullscreenContent.measuredHeight * 2 / 3
    }
    if (swipeRange > 0) {
      // Two-thirds of the height spans twice the full range, e.g. height 1800 gives range 1200,
      // and a distance of 30 gives 255*30*2/1200 = 12.75, truncated to 12.
      var delta = (MAX_BRIGHTNESS * distance * 2 / swipeRange).toInt()
      val brightness = DeskclockSettings.bedsideBrightness
      // Without a stored value, the swipe starts from the system brightness, e.g. 100 plus 12
      // gives 112.
      val current = if (brightness == -1) readScreenBrightness() else brightness
      var max = current + delta
      max = if (max > MAX_BRIGHTNESS) MAX_BRIGHTNESS else max
      max = if (max < MIN_BRIGHTNESS) MIN_BRIGHTNESS else max
      // The clamped value is stored and applied on every scroll event, so each event builds on the
      // last.
      DeskclockSettings.setBedsideBrightness(max)
      applyBrightness()
    }
  }

  /**
   * Keeps the screen on, restarts the controls' idle timer, and schedules the flag to be cleared.
   */
  private fun keepScreenOn() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    handler.removeCallbacks(hideControlsRunnable)
    handler.postDelayed(hideControlsRunnable, IDLE_TIMEOUT)
    handler.removeCallbacks(screenTimeoutRunnable)
    // Sleep mode uses the cartoon time, the default mode the standby time, and any other mode 10 s
    // (10000 ms).
    val delayMillis = if (sleepMode) DeskclockSettings.bedsideCartoonTime else if (screenMode == SCREEN_MODE_DEFAULT) DeskclockSettings.bedsideStandbyTime else 1000L * SCREEN_TIMEOUT_SECONDS
    // A delay of 0 posts no timeout, so the screen stays on until onStop clears the flag.
    if (delayMillis != 0L) handler.postDelayed(screenTimeoutRunnable, delayMillis)
  }

  /**
   * Built with the activity, but only registered between onResume and onPause.
   */
  private val timeReceiver = TimeChangedReceiver().apply {
    listener = object : TimeChangedReceiver.TimeChangeListener {
      override fun onTimeChanged() {
        refreshClock()
      }
    }
  }

  private val screenTimeoutRunnable = Runnable {
    // Only drops the keep-on flag; the activity stays open, and the system's own timeout then
    // turns the screen off.
    clearKeepScreenOn()
  }
}
