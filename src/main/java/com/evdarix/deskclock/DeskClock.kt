/*
 * Hosts the main clock screen: it builds a tab bar from the UI data model's tab order, pages the
 * tab fragments in a ViewPager, and can cover the pager with a single function fragment (timer or
 * stopwatch) opened from a drop-down menu. Clicks on the floating button and the two side buttons
 * always go to whichever fragment currentTabFragment returns, and their refresh and show/hide
 * animations are driven through the bit flags of applyAnimationFlags and a small scroll-state
 * machine on the pager. Theme events restyle the background, tabs, buttons, menu and every
 * fragment. Listeners and the time receiver are added in onStart and removed in onStop. The
 * drop-down menu ad is requested ahead of use and released on destroy or click.
 */
package com.evdarix.deskclock

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Fragment
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.utils.ToastHelper
import com.android.permissions.compat.PermissionCallbacks
import com.android.permissions.compat.PermissionCompat
import com.android.permissions.compat.PermissionCompats
import com.ads.cache.AdCache
import com.ads.cache.AdRequest
import com.ads.cache.AdLoadCallback
import com.M.M.M.ripple.Ad
import com.ads.core.report.EventReporter
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.data.DeskclockSettings
import com.evdarix.deskclock.data.OnSilentSettingsListener
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.evdarix.deskclock.plugin.clockface.ThemeStoreDialog
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.settings.MenuItem
import com.evdarix.deskclock.stopwatch.StopwatchFragment
import com.evdarix.deskclock.timer.TimerFragment
import com.evdarix.deskclock.ui.AlarmDialogs
import com.evdarix.deskclock.ui.MainBackgroundUpdateListener
import com.evdarix.deskclock.ui.MainBackgroundView
import com.evdarix.deskclock.ui.MainClockView
import com.evdarix.deskclock.ui.MainDropDownMenuLayout
import com.evdarix.deskclock.ui.MenuAnimations
import com.evdarix.deskclock.uidata.TabListener
import com.evdarix.deskclock.uidata.UiDataModel
import kotlin.math.max
import kotlin.math.sqrt
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the click handler for the menu and back buttons, receives permission results, takes
 * animation requests from fragments through ViewAnimationCallback, and forwards alarm edits from
 * dialogs to the alarm fragment.
 */
class DeskClock : BaseActivity(), View.OnClickListener, PermissionCallbacks, ViewAnimationCallback, AlarmDialogs.AlarmUpdateListener {

    private lateinit var rootView: View
    /**
     * At most one delayed snackbar is queued at a time; each silent-setting change removes the
     * queued one before posting a replacement.
     */
    private var pendingSilentToast: Runnable? = null

    /**
     * Set by onActivityResult for request code 1 with RESULT_OK and consumed once in onPostResume,
     * which then recreates the activity.
     */
    private var needsRecreate: Boolean = false
    private lateinit var contentView: View
    private lateinit var tabLayout: TabLayout
    private lateinit var fab: ImageView
    private lateinit var leftButton: Button
    private lateinit var rightButton: Button
    /**
     * Hidden while the drop-down menu is shown and made visible again when it hides, through the
     * menu listener set in onCreate.
     */
    lateinit var moreButton: ImageView
    private lateinit var funBackButton: ImageView
    private lateinit var funTitle: TextView
    /**
     * Stays null during the first theme pass in onCreate, because onApplyThemeEvent(null) runs
     * before the view is looked up; the null checks in that method rely on this.
     */
    private var dropDownMenu: MainDropDownMenuLayout? = null
    private lateinit var clockFrame: MainClockView
    /**
     * Key returned by AdCache for the current drop-down request; it is cleared when loading fails
     * or the ad is released, so the next initAd issues a new request.
     */
    private var adKey: String? = null

    /**
     * True only while the default theme is active; updateTabColors then tints icons with a color
     * filter instead of changing their alpha.
     */
    private var useColorFilter = false
    /**
     * Colors and alpha read from the current theme in onApplyThemeEvent; mainTone marks selected
     * tabs and button text, darkMainTone and darkDrawableAlpha mark unselected tabs.
     */
    private var mainTone = 0
    private var darkMainTone = 0
    private var darkDrawableAlpha = 0

    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: DeskPagerAdapter

    /**
     * -1 means no earlier back press has been recorded since the activity was created.
     */
    private var lastBackPressTime = -1L
    /**
     * The four sets share the child animators built in onCreate; fabShow, for example, is part of
     * both fabShowAnim and fabRevealAnim.
     */
    private val fabHideAnim = AnimatorSet()
    private val fabShowAnim = AnimatorSet()
    private val fabRevealAnim = AnimatorSet()
    private val buttonsShowAnim = AnimatorSet()
    /**
     * Added to fabHideAnim only when a hide should be followed by a show; it removes itself when
     * it fires.
     */
    private val hideEndListener = HideEndListener()
    private val uiDataListener: TabListener = TabSelectionListener()
    private val dataListener: OnSilentSettingsListener = SilentSettingListener()

    /**
     * Tracks where the floating button is in the pager's hide/show cycle; PagerChangeListener and
     * HideEndListener are the only code that changes it.
     */
    private var fabState = FabState.SHOWING

    /**
     * While non-null, the function overlay is showing and this fragment, not a pager page,
     * receives button clicks, key events and animation requests.
     */
    private var functionFragment: TabFragment? = null

    /**
     * Created in each onResume and stopped and dropped in onPause, so it exists only while the
     * screen is resumed.
     */
    private var dropShadowHelper: DropShadowHelper? = null

    /**
     * Filled once in onCreate so updateTabColors can reach every TabLayout tab from its model tab.
     */
    private val tabViews: MutableMap<UiDataModel.Tab, TabLayout.Tab> = HashMap()

    override fun onNewIntent(intent: Intent) {
        // Storing the new intent makes later getIntent calls return it instead of the one that
        // first started the activity.
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.desk_clock)
        contentView = findViewById(R.id.content)
        rootView = contentView
        clockFrame = findViewById(R.id.main_clock_view)
        ThemeRegistry.register(this)
        // The content view does not pad itself for system bars.
        contentView.fitsSystemWindows = false
        val actionBar = supportActionBar
        actionBar?.hide()

        moreButton = findViewById(R.id.iv_more)
        moreButton.setOnClickListener(this)
        funBackButton = findViewById(R.id.iv_fun_back)
        funBackButton.setOnClickListener(this)
        funTitle = findViewById(R.id.tv_fun_title)

        tabLayout = findViewById(R.id.tabs)
        val model = UiDataModel.getUiDataModel()
        ClockThemeUtils.checkState()
        val tabCount = model.tabs.size
        val showLabel = resources.getBoolean(R.bool.showTabLabel)
        resources.getBoolean(R.bool.showTabHorizontally)
        // Tabs are created in TabOrder order, so tab position i, pager page i and
        // TabOrder.tabAt(i) are meant to match.
        for (i in 0 until tabCount) {
            UiDataModel.getUiDataModel()
            ClockThemeUtils.checkState()
            val tabEnum = com.evdarix.deskclock.uidata.TabOrder.tabAt(i)
            val stringRes = tabEnum.getLabelResId()
            val tab = tabLayout.newTab()
            tab.setTag(tabEnum)
            val tabView = tab.setCustomView(R.layout.tab_item)
            // Content description and label text come from the tab's parent resources, so the tab
            // must already belong to a TabLayout.
            if (tabView.parent == null) {
                throw IllegalArgumentException("Tab not attached to a TabLayout")
            }
            val describedTab = tabView.setContentDescription(tabView.parent.resources.getText(stringRes))
            // A drawable provided through the tab enum takes precedence; the static icon resource
            // is used only when it returns null.
            val drawable = tabEnum.getDrawable()
            if (drawable != null) {
                describedTab.setIcon(drawable)
            } else {
                val iconRes = tabEnum.getIconResId()
                describedTab.setIcon(iconRes)
            }
            // Labels are added only when the showTabLabel resource is true; their text then starts
            // with the TabLayout's own color list.
            if (showLabel) {
                if (describedTab.parent == null) {
                    throw IllegalArgumentException("Tab not attached to a TabLayout")
                }
                describedTab.setText(describedTab.parent.resources.getText(stringRes))
                val text = describedTab.customView!!.findViewById<View>(android.R.id.text1) as TextView
                text.setTextColor(tabLayout.getTabTextColors())
            }

            tabLayout.addTab(describedTab)
            // Remembering the tab lets updateTabColors recolor it later without scanning the
            // TabLayout.
            tabViews[tabEnum] = describedTab
        }

        fab = findViewById(R.id.fab)
        leftButton = findViewById(R.id.left_button)
        rightButton = findViewById(R.id.right_button)

        // The target fragment is looked up on every click, so while the function overlay is open
        // its fragment receives the click instead of the selected page.
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                currentTabFragment().onFabClick(fab)
            }
        })
        leftButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                currentTabFragment().onLeftButtonClick(leftButton)
            }
        })

        rightButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                currentTabFragment().onRightButtonClick()
            }
        })

        // Setup animations for fab and buttons.
        val animDuration = UiDataModel.getUiDataModel().getAnimationDuration().toLong()
        // Each view gets one animator from 1 to 0 and one from 0 to 1; the sets below combine
        // these into hide, show, reveal and button sequences.
        val fabHide = AnimatorUtils.createViewAnimator(fab, floatArrayOf(1f, 0f))
        val fabShow = AnimatorUtils.createViewAnimator(fab, floatArrayOf(0f, 1f))
        val leftHide = AnimatorUtils.createViewAnimator(leftButton, floatArrayOf(1f, 0f))
        val rightHide = AnimatorUtils.createViewAnimator(rightButton, floatArrayOf(1f, 0f))
        val leftShow = AnimatorUtils.createViewAnimator(leftButton, floatArrayOf(0f, 1f))
        val rightShow = AnimatorUtils.createViewAnimator(rightButton, floatArrayOf(0f, 1f))

        // Set user-defined handlers when the hide animations complete.
        fabHide.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                currentTabFragment().onUpdateFab(fab)
            }
        })
        // Only the left hide animator carries this listener; both buttons hide together, so one
        // callback updates both.
        leftHide.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                currentTabFragment().onUpdateFabButtons(leftButton, rightButton)
            }
        })

        // Define animations on the AnimatorSets.
        fabHideAnim.setDuration(animDuration)
                .play(fabHide)
                .with(leftHide)
                .with(rightHide)
        // Shows the button and both side buttons together, all with the same duration.
        fabShowAnim.setDuration(animDuration)
                .play(fabShow)
                .with(leftShow)
                .with(rightShow)
        // Hides and then shows only the floating button; the side buttons are not touched.
        fabRevealAnim.setDuration(animDuration)
                .play(fabShow)
                .after(fabHide)
        // Both side buttons hide, then both show, and the left hide listener updates them in
        // between.
        buttonsShowAnim.setDuration(animDuration)
                .play(leftShow)
                .with(rightShow)
                .after(leftHide)
                .after(rightHide)

        pagerAdapter = DeskPagerAdapter(this)
        viewPager = findViewById(R.id.desk_clock_pager)
        // Keeps three pages on each side of the current one attached, so nearby tab fragments are
        // not destroyed as the user pages.
        viewPager.offscreenPageLimit = 3
        // The pager is given no accessibility delegate of its own.
        viewPager.setAccessibilityDelegate(null)
        viewPager.addOnPageChangeListener(PagerChangeListener())
        viewPager.adapter = pagerAdapter
        // Selecting a tab writes it to the UI data model; the model's tab listener then moves the
        // pager through syncSelectedTab.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                UiDataModel.getUiDataModel().setSelectedTab(tab.tag as UiDataModel.Tab)
                updateTabColors(false)
                // A non-empty stored label is cleared and forces one rate prompt check on the next
                // tab change.
                if (!android.text.TextUtils.isEmpty(DeskclockSettings.storedLabel)) {
                    DeskclockSettings.storedLabel = ""
                    val showCondition = RatePrompt.ShowCondition()
                    showCondition.forced = true
                    showCondition.shouldShow(this@DeskClock)
                }
            }
        })
        // Removed again in onDestroy so the model holds no reference to a destroyed activity.
        UiDataModel.getUiDataModel().addTabListener(uiDataListener)
        // A null event marks the initial pass: the background is set at once, without the reveal
        // animation used for later theme changes.
        onApplyThemeEvent(null)
        dropDownMenu = findViewById(R.id.dropdown_menu)

        // Only the timer and stopwatch items open the function overlay, titled with the item's
        // label; any other id is ignored here.
        dropDownMenu!!.setOnMenuListener(object : MainDropDownMenuLayout.MenuListener {
            override fun onMenuItemSelected(item: MenuItem) {
                val id = item.id
                if (id == R.id.menu_item_timer) {
                    val tag = getString(item.labelRes)
                    showFunctionFragment(true, TimerFragment::class.java, tag)
                } else if (id == R.id.menu_item_stopwatch) {
                    val tag = getString(item.labelRes)
                    showFunctionFragment(true, StopwatchFragment::class.java, tag)
                }
            }

            override fun onMenuShown() {
                moreButton.visibility = View.INVISIBLE
            }

            override fun onMenuHidden() {
                moreButton.visibility = View.VISIBLE
            }
        })

        // Starts loading the menu ad early so it may already be filled when the menu first opens.
        initAd()
        if (!isFinishing) {
            // The theme store dialog appears once; the stored flag keeps it from showing on later
            // launches.
            if (!DeskclockSettings.hasShownThemeStore()) {
                ThemeStoreDialog().show(fragmentManager, ThemeStoreDialog.getDialogTag())
                DeskclockSettings.setThemeStoreShown()
            }
        }

        // Both permissions are requested together whenever either one is missing; results come
        // back through onRequestPermissionsResult.
        if (!permissionHelper.hasPermissions(this, *requiredPermissions)) {
            permissionHelper.requestPermissions(this,
                    getString(R.string.permission_ration_tips),
                    *requiredPermissions)
        }
    }

    private var permissionHelper: PermissionCompat = PermissionCompats.create()
    private val requiredPermissions: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALENDAR)

    /**
     * The helper maps the raw result onto onPermissionsGranted or onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.handlePermissionResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    /**
     * A denial ends the activity unless the helper reports that a rationale should be shown, in
     * which case the rationale dialog decides.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (permissionHelper.shouldShowRationale(this@DeskClock, *requiredPermissions)) {
            showPermissionRationale()
        } else {
            ToastHelper.showToast(getString(R.string.permission_deny_tips))
            finish()
        }
    }

    /**
     * The first listener closes the dialog, shows the denial toast and finishes the activity; the
     * second does nothing.
     */
    private fun showPermissionRationale() {
        permissionHelper.showRationaleDialog(this, "", "", "", "",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    ToastHelper.showToast(getString(R.string.permission_deny_tips))
                    finish()
                },
                DialogInterface.OnClickListener { dialog, which ->

                })
    }

    override fun isNavigationEnabled(): Boolean {
        return true
    }

    /**
     * Runs on the main thread for bus events and is also called directly with null from onCreate;
     * with no current resolver nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        val currentTheme = ThemeRegistry.getCurrentResolver()
        if (currentTheme != null) {
            useColorFilter = ThemeRegistry.isDefaultTheme()
            darkDrawableAlpha = currentTheme.themeData.drawableDarkAlpha
            mainTone = currentTheme.getColorOrDefault(currentTheme.themeData.mainTone)
            darkMainTone = currentTheme.getColorOrDefault(currentTheme.themeData.mainToneDark)

            val mainBg = currentTheme.getDrawable(currentTheme.themeData.mainBg)
            val mainBgView = findViewById<MainBackgroundView>(R.id.main_bg_view)
            if (mainBgView != null) {
                // Without an event the background is set immediately; with one, a non-null
                // drawable is revealed by animation and a null one leaves the background as it
                // was.
                if (event == null) {
                    mainBgView.setAlarmBackground(mainBg)
                } else {
                    if (mainBg != null) {
                        // Cancelling first keeps two reveal animations from driving the same view
                        // at once.
                        if (mainBgView.revealAnimator != null) {
                            mainBgView.revealAnimator!!.cancel()
                        }
                        mainBgView.backgroundDrawable = mainBg
                        // Bounds are centered on the origin, so a 1080 by 1920 drawable gets
                        // bounds -540, -960, 540, 960.
                        val bitmapHalfWidth = mainBgView.backgroundDrawable.intrinsicWidth / 2
                        val bitmapHalfHeight = mainBgView.backgroundDrawable.intrinsicHeight / 2
                        mainBgView.backgroundDrawable.setBounds(-bitmapHalfWidth, -bitmapHalfHeight, bitmapHalfWidth, bitmapHalfHeight)
                        // The radius reaches the farthest corner from the center: center 300, 500
                        // in a 1080 by 1920 view gives maxDx 780 and maxDy 1420, so maxRadius is
                        // about 1620.1.
                        val maxDx = max(mainBgView.centerX,
                                mainBgView.measuredWidth - mainBgView.centerX)
                        val maxDy = max(mainBgView.centerY,
                                mainBgView.measuredHeight - mainBgView.centerY)
                        mainBgView.maxRadius = sqrt((maxDx * maxDx + maxDy * maxDy).toDouble()).toFloat()
                        // The listener turns each fraction from 0 to 1 into the view's reveal
                        // progress over 300 ms, starting after 100 ms.
                        mainBgView.revealAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
                        mainBgView.revealAnimator!!.addUpdateListener(MainBackgroundUpdateListener(mainBgView))
                        mainBgView.revealAnimator!!.duration = 300L
                        mainBgView.revealAnimator!!.startDelay = 100L
                        mainBgView.revealAnimator!!.interpolator = MenuAnimations.defaultInterpolator()
                        mainBgView.revealAnimator!!.start()
                    }
                }
            }

            val mainLightBg = currentTheme.getDrawable(currentTheme.themeData.mainBgLight)
            val view = findViewById<View>(R.id.main_bg_light_view)
            if (view != null) {
                view.setBackground(mainLightBg)
            }

            val menuIcon = currentTheme.getDrawable(currentTheme.themeData.mainIconMore)
            if (menuIcon != null) {
                moreButton.setImageDrawable(menuIcon)
            } else {
                // Falls back to the built-in icon when the theme has no menu icon.
                moreButton.setImageResource(R.drawable.t_main_icon_more)
            }
            UiDataModel.getUiDataModel()
            UiDataModel.onThemeApplied()
            // Passing true reloads every tab icon from its tab enum before recoloring, so icons
            // follow the new theme.
            updateTabColors(true)

            // Null during the first call from onCreate, when the menu has not been looked up yet.
            if (dropDownMenu != null) {
                dropDownMenu!!.onApplyThemeEvent(event)
            }
            clockFrame.onApplyThemeEvent(event)

            if (fab != null) {
                val fabBg = currentTheme.getDrawable(currentTheme.themeData.mainBottomBg)
                if (fabBg != null) {
                    fab.setBackground(fabBg)
                }
            }
            if (leftButton != null) {
                leftButton.setTextColor(mainTone)
            }
            if (rightButton != null) {
                rightButton.setTextColor(mainTone)
            }

            // Pushes the event to every pager page, not only the visible one.
            for (i in 0 until pagerAdapter.count) {
                val fragment = pagerAdapter.getTabFragment(i)
                if (fragment != null) {
                    fragment.onApplyThemeEvent(event)
                }
            }

            val funTitleColor = currentTheme.getColorOrDefault(currentTheme.themeData.textColor)
            funTitle.setTextColor(funTitleColor)
            val funDrawable = currentTheme.getDrawable(currentTheme.themeData.iconReturn)
            if (funDrawable != null) {
                funBackButton.setImageDrawable(funDrawable)
            }
            // The overlay fragment is not one of the pager pages, so it is passed the event
            // separately.
            if (functionFragment != null) {
                functionFragment!!.onApplyThemeEvent(event)
            }
            // Lets the current fragment redraw the floating button with the new theme resources.
            currentTabFragment().onUpdateFab(fab)
        }
    }

    /**
     * Recolors every tab to show which one is selected. With refreshIcons true the icon is loaded
     * again from the tab enum; otherwise the current icon is reused, and a tab with no icon gets
     * its resource icon but is not tinted on this pass. The default theme tints with mainTone or
     * darkMainTone; other themes show the selected icon at alpha 255 and the rest at
     * darkDrawableAlpha.
     */
    private fun updateTabColors(refreshIcons: Boolean) {
        for (entry in tabViews.entries) {
            val theTab = entry.value
            val isSelected = theTab.isSelected
            var iconDrawable: Drawable? = null
            if (refreshIcons) {
                iconDrawable = entry.key.getDrawable()
                if (iconDrawable != null) {
                    theTab.setIcon(iconDrawable)
                } else {
                    theTab.setIcon(entry.key.getIconResId())
                }
            } else {
                iconDrawable = theTab.icon
                if (iconDrawable == null) {
                    theTab.setIcon(entry.key.getIconResId())
                }
            }
            if (iconDrawable != null) {
                if (useColorFilter) {
                    if (isSelected) {
                        iconDrawable.setColorFilter(mainTone, PorterDuff.Mode.SRC_IN)
                    } else {
                        iconDrawable.setColorFilter(darkMainTone, PorterDuff.Mode.SRC_IN)
                    }
                } else {
                    if (isSelected) {
                        iconDrawable.setAlpha(255)
                    } else {
                        iconDrawable.setAlpha(darkDrawableAlpha)
                    }
                }
            }
            val text = theTab.customView!!.findViewById<View>(android.R.id.text1) as TextView
            // A mainTone of -1 falls back to the TabLayout's text color list instead of the theme
            // colors.
            if (mainTone != -1) {
                if (isSelected) {
                    text.setTextColor(mainTone)
                } else {
                    text.setTextColor(darkMainTone)
                }
            } else {
                text.setTextColor(tabLayout.getTabTextColors())
            }
        }
    }

    /**
     * Listener and receiver added here are removed in onStop, so they are active only while the
     * screen is started.
     */
    override fun onStart() {
        super.onStart()
        val model = DataModel.getDataModel()
        ClockThemeUtils.checkState()
        model.silentSettingsModel.listeners.add(dataListener)
        // The clock frame only creates its time receiver; it is registered while this screen is started.
        clockFrame.timeReceiver?.let { registerReceiver(it, IntentFilter(Intent.ACTION_TIME_TICK).apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }) }
        DataModel.getDataModel().setInForeground(true)
        // startupPending starts true, so the first start checks the rate prompt; a start right
        // after a recreate finds it false, skips the check and sets it back to true.
        if (startupPending) {
            val showCondition = RatePrompt.ShowCondition()
            showCondition.shouldShow(this@DeskClock)
        } else {
            startupPending = true
        }
    }

    override fun onResume() {
        super.onResume()
        val dropShadow = findViewById<View>(R.id.drop_shadow)
        // A new helper is created on every resume because onPause stops and drops the previous
        // one.
        dropShadowHelper = DropShadowHelper(dropShadow, UiDataModel.getUiDataModel())
        // Brings the tab bar and pager in line with the model's selected tab, which may have
        // changed while the screen was paused.
        syncSelectedTab()
    }

    override fun onPostResume() {
        super.onPostResume()
        // Recreation is posted to the pager so it runs after the current resume finishes; clearing
        // startupPending keeps the recreated instance from checking the rate prompt.
        if (needsRecreate) {
            needsRecreate = false
            startupPending = false
            viewPager.post(object : Runnable {
                override fun run() {
                    recreate()
                }
            })
        }
    }

    override fun onPause() {
        // The helper is stopped before the superclass pause runs.
        if (dropShadowHelper != null) {
            dropShadowHelper!!.stop()
            dropShadowHelper = null
        }
        super.onPause()
    }

    override fun onStop() {
        val dataModel = DataModel.getDataModel()
        ClockThemeUtils.checkState()
        dataModel.silentSettingsModel.listeners.remove(dataListener)
        clockFrame.timeReceiver?.let { unregisterReceiver(it) }
        // A configuration change such as rotation keeps the app marked as in the foreground, since
        // the activity starts again at once.
        if (!isChangingConfigurations) {
            dataModel.setInForeground(false)
        }
        super.onStop()
    }

    override fun onDestroy() {
        ThemeRegistry.unregister(this)
        UiDataModel.getUiDataModel().removeTabListener(uiDataListener)
        releaseAd()
        super.onDestroy()
    }

    /**
     * Back is handled in this order: close an open menu, close the function overlay, run a forced
     * rate prompt for a stored label, then require a second press within 3 seconds to leave.
     */
    override fun onBackPressed() {
        if (dropDownMenu != null && dropDownMenu!!.visibility == View.VISIBLE) {
            dropDownMenu!!.animateHide()
        } else if (functionFragment != null) {
            showFunctionFragment(false, null, null)
        } else {
            if (!android.text.TextUtils.isEmpty(DeskclockSettings.storedLabel)) {
                DeskclockSettings.storedLabel = ""
                val showCondition = RatePrompt.ShowCondition()
                showCondition.forced = true
                // If the prompt appears, this back press only shows the prompt.
                if (showCondition.shouldShow(this@DeskClock)) {
                    return
                }
            }
            val time = System.currentTimeMillis()
            // Presses at 0 ms and 2500 ms leave the screen; presses at 0 ms and 4000 ms only show
            // the toast again and restart the 3-second window.
            if (lastBackPressTime == -1L || time - lastBackPressTime > 3 * 1000) {
                lastBackPressTime = time
                val toast = android.widget.Toast.makeText(
                        this, getString(R.string.main_exit_toase), android.widget.Toast.LENGTH_LONG)
                toast.show()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * The uuid is set on the alarm before the update, and only when the tag names an
     * AlarmFragment; any other result is ignored.
     */
    override fun updateAlarm(alarm: Alarm, uuid: String, fragmentTag: String) {
        val fragment = fragmentManager.findFragmentByTag(fragmentTag)
        if (fragment is AlarmFragment) {
            alarm.uuid = uuid
            fragment.alarmUpdater.update(alarm, false, true)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The current fragment may consume the key; only unhandled keys reach the default
        // handling.
        return currentTabFragment().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onClick(view: View) {
        val viewId = view.id
        if (viewId == R.id.iv_more) {
            // Requests a new ad if the earlier one is not loaded, so the open menu has a chance to
            // show a fresh one.
            initAd()
            // Show the drop-down menu and animate its items in one after another.
            val menu = dropDownMenu!!
            menu.visibility = View.VISIBLE
            // A key stored before the menu was visible is applied now that it is shown.
            if (menu.pendingAdKey != null) {
                menu.setAdKey(menu.pendingAdKey!!)
            }
            val listener = menu.menuListener
            if (listener != null) {
                listener.onMenuShown()
            }
            // menuLabels is read with the same index, so it needs at least as many entries as
            // menuIcons; null labels are skipped.
            val size = menu.menuIcons.size
            var i = 0
            // Items start 50 ms apart: the first waits 50 ms, the second 100 ms, the third 150 ms.
            var delay = 50
            while (i < size) {
                val icon = menu.menuIcons[i]
                val label = menu.menuLabels[i]
                ViewCompat.setAlpha(menu, 0.0f)
                // Each icon starts at 0.6 scale around its center, fully transparent and lifted by
                // its own height, then grows and slides back into place.
                ViewCompat.setPivotX(icon, (ViewCompat.getMeasuredWidthAndState(icon) / 2).toFloat())
                ViewCompat.setPivotY(icon, (ViewCompat.getMeasuredHeightAndState(icon) / 2).toFloat())
                ViewCompat.setScaleX(icon, 0.6f)
                ViewCompat.setScaleY(icon, 0.6f)
                ViewCompat.setAlpha(icon, 0.0f)
                ViewCompat.setTranslationY(icon, (-ViewCompat.getMeasuredHeightAndState(icon)).toFloat())
                val iconAnimator = ViewCompat.animate(icon).alpha(1.0f)
                        .setInterpolator(MenuAnimations.interpolatorOf(7, 0))
                        .setDuration(MainDropDownMenuLayout.showDurationMs).setStartDelay(delay.toLong()).translationY(0.0f)
                iconAnimator.scaleX(1.0f)
                iconAnimator.scaleY(1.0f)
                iconAnimator.setListener(MainDropDownMenuLayout.ResetImageViewListener(icon)).start()
                if (label != null) {
                    // Labels use their icon's height as the start offset, so each label moves with
                    // its icon.
                    ViewCompat.setTranslationY(label, (-ViewCompat.getMeasuredHeightAndState(icon)).toFloat())
                    ViewCompat.setAlpha(label, 0.0f)
                    ViewCompat.animate(label).alpha(1.0f).setInterpolator(MenuAnimations.interpolatorOf(7, 0))
                            .setDuration(MainDropDownMenuLayout.showDurationMs).setStartDelay(delay.toLong()).translationY(0.0f)
                            .setListener(MainDropDownMenuLayout.ResetTextViewListener(label)).start()
                }
                i++
                delay += 50
            }
            // The menu's alpha is set to 0 inside the loop and then faded to 1 here, so the whole
            // menu fades in while its items stagger.
            ViewCompat.animate(menu).alpha(1.0f)
                    .setListener(MainDropDownMenuLayout.ResetLayoutListener(menu))
                    .setDuration(MainDropDownMenuLayout.showDurationMs).start()
        } else if (viewId == R.id.iv_fun_back) {
            showFunctionFragment(false, null, null)
        }
    }

    /**
     * Decodes a set of flags into button work. For example 9 is 1 plus 8: the fragment refreshes
     * the floating button and then the two side buttons, with no animation. Each group is read on
     * its own, so one call can combine steps from several groups.
     */
    override fun applyAnimationFlags(flags: Int) {
        val fragment = currentTabFragment()

        // Bits 0-1: fab update, reveal or animate.
        when (flags and 3) {
            1 -> fragment.onUpdateFab(fab)
            2 -> fabRevealAnim.start()
            3 -> fragment.onAnimateFab(fab)
        }

        // Bit 2: fab focus request.
        when (flags and 4) {
            4 -> fab.requestFocus()
        }

        // Bits 3-4: button update or show animation.
        when (flags and 0x18) {
            8 -> fragment.onUpdateFabButtons(leftButton, rightButton)
            16 -> buttonsShowAnim.start()
        }

        // Bit 5: disable buttons.
        when (flags and 0x20) {
            32 -> {
                leftButton.isClickable = false
                rightButton.isClickable = false
            }
        }

        // Bits 6-7: show or hide animation.
        when (flags and 0xc0) {
            64 -> fabShowAnim.start()
            128 -> fabHideAnim.start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 with RESULT_OK marks the activity for recreation on the next resume;
        // request code 2 shows the rationale again if a permission is still missing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            needsRecreate = true
        }
        if (requestCode == 2
                && !permissionHelper.hasPermissions(this, *requiredPermissions)) {
            showPermissionRationale()
        }
    }

    // Sync currently selected tab with the tab selected in the ui data model
    private fun syncSelectedTab() {
        // Tabs match by identity of their tag with the model's tab. Selecting a tab calls
        // onTabSelected, which writes the same tab back to the model.
        val selectedTab = UiDataModel.getUiDataModel().getSelectedTab()
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null && tab.tag === selectedTab && !tab.isSelected) {
                tab.select()
                break
            }
        }
        // Pager pages are matched through their own isSelected flag, and the pager moves only when
        // it is not already on that page.
        for (i in 0 until pagerAdapter.count) {
            if (pagerAdapter.getTabFragment(i).isSelected && viewPager.currentItem != i) {
                viewPager.currentItem = i
                // Exit early, only one item should be selected
                break
            }
        }
    }

    /**
     * The overlay fragment always takes precedence. Otherwise the first pager page reporting
     * isSelected is returned, and page 0 when none does, so the result is never null.
     */
    private fun currentTabFragment(): TabFragment {
        val innerFragment = functionFragment
        if (innerFragment == null) {
            var retFragment: TabFragment? = null
            for (i in 0 until pagerAdapter.count) {
                val fragment = pagerAdapter.getTabFragment(i)
                if (fragment.isSelected) {
                    retFragment = fragment
                    break
                }
            }
            if (retFragment == null) {
                retFragment = pagerAdapter.getTabFragment(0)
            }
            return retFragment
        }
        return innerFragment
    }

    /**
     * Shows or closes the function overlay in one fragment transaction. show must come with a
     * non-null fragmentClass, whose name is used as the fragment tag. Closing leaves the fragment
     * in the manager hidden, so reopening the same class reuses it.
     */
    private fun showFunctionFragment(show: Boolean, fragmentClass: Class<*>?, title: String?) {
        val fm = fragmentManager
        val trans = fm.beginTransaction()
        if (functionFragment != null) {
            // The current function fragment is hidden in the same transaction, whether another one
            // is shown in its place or the overlay closes.
            trans.hide(functionFragment)
        }
        val fragmentView = findViewById<FrameLayout>(R.id.fragment_function)
        val tagbar = findViewById<View>(R.id.title_tag_bar)
        val funbar = findViewById<View>(R.id.title_fun_bar)

        if (show) {
            val fragmentTag = fragmentClass!!.name
            var fragment = fm.findFragmentByTag(fragmentTag) as TabFragment?
            if (fragment != null) {
                fragment.animationCallback = this
                // A reused fragment gets no theme events while hidden, because only pager pages
                // and the open overlay are passed them, so it is brought up to date here.
                fragment.onApplyThemeEvent(null)
            } else {
                fragment = Fragment.instantiate(this, fragmentTag) as TabFragment
                fragment.animationCallback = this
            }
            functionFragment = fragment
            // A reused fragment is already added; adding it again in the same manager would fail.
            if (!fragment.isAdded) {
                trans.add(R.id.fragment_function, fragment, fragmentTag)
            }
            trans.show(fragment)
            funTitle.text = title
            // The overlay and its title bar replace the tab bar and pager; closing it reverses all
            // four visibility changes.
            fragmentView.visibility = View.VISIBLE
            funbar.visibility = View.VISIBLE
            tagbar.visibility = View.GONE
            viewPager.visibility = View.GONE
        } else {
            functionFragment = null
            funTitle.text = ""
            fragmentView.visibility = View.GONE
            funbar.visibility = View.GONE
            tagbar.visibility = View.VISIBLE
            viewPager.visibility = View.VISIBLE
        }
        // Runs after functionFragment has changed, so the new current fragment refreshes the
        // floating button and side buttons.
        applyAnimationFlags(9)
        trans.commitAllowingStateLoss()
    }

    /**
     * Returns early while the ad under adKey is loaded in the cache. Otherwise it builds a request
     * with several ad formats and stores the new key. Callbacks report each stage; a fill hands
     * the request's cache key to the menu, a failure clears adKey, and a click releases the ad so
     * the next opening requests a new one.
     */
    private fun initAd() {
        if (AdCache.getDefault().isLoaded(adKey)) {
            return
        }
        val context = AppContext.getContext()
        val request = AdRequest()
        request.setSource("dropdown_menu")
                .addRewardAdapters(context)
                .addInterstitialAdapter(context)
                .addSplashAdapter(context)
                .addPopupAdapter(context)
                .addVideoAdapter(context)
                .setUnitId("ad6")
        request.listener = object : AdLoadCallback {
            override fun onAdRequested() {
                EventReporter.track("dropdown_menu_request", "unitid", "ad6")
            }

            override fun onAdCached(ad: Ad) {
            }

            override fun onAdFilled(ad: Ad) {
                val adUniqueId = request.cacheKey
                EventReporter.track("dropdown_menu_fill", "unitid", "ad6")
                if (null != dropDownMenu) {
                    dropDownMenu!!.setAdKey(adUniqueId)
                }
            }

            override fun onAdShown(ad: Ad) {
                EventReporter.track("dropdown_menu_show", "unitid", "ad6")
            }

            override fun onAdFailed(error: String) {
                EventReporter.track("dropdown_menu_falid", "unitid", "ad6", "reqerror", error)
                adKey = null
            }

            override fun onAdClicked(ad: Ad) {
                EventReporter.track("dropdown_menu_click", "unitid", "ad6")
                releaseAd()
            }
        }
        adKey = AdCache.getDefault().request(request)
    }

    /**
     * Discards both the activity's key and the menu's pending key, empties the menu's ad container
     * and clears the attached flag, so neither key is shown again.
     */
    private fun releaseAd() {
        AdCache.discard(AdCache.getDefault(), adKey)
        if (null != dropDownMenu) {
            val menu = dropDownMenu!!
            if (menu.adContainer != null) {
                menu.adContainer!!.removeAllViews()
            }
            AdCache.discard(AdCache.getDefault(), menu.pendingAdKey)
            menu.pendingAdKey = null
            menu.adAttached = false
        }
        adKey = null
    }

    /**
     * Each change of the model's tab syncs the tab bar and pager, logs a show event only while the
     * app is in the foreground, and refreshes the buttons unless a hide animation has started,
     * where HideEndListener refreshes them later.
     */
    private inner class TabSelectionListener : TabListener {
        override fun onSelectedTabChanged(selectedTab: UiDataModel.Tab) {
            syncSelectedTab()
            val model = DataModel.getDataModel()
            if (model.isInForeground()) {
                when (selectedTab) {
                    com.evdarix.deskclock.uidata.UiDataModel.Tab.ALARMS -> com.evdarix.deskclock.events.Analytics.logEvent(R.string.category_alarm, R.string.action_show, R.string.label_deskclock)
                    com.evdarix.deskclock.uidata.UiDataModel.Tab.CLOCKS -> com.evdarix.deskclock.events.Analytics.logEvent(R.string.category_clock, R.string.action_show, R.string.label_deskclock)
                    com.evdarix.deskclock.uidata.UiDataModel.Tab.TIMERS -> com.evdarix.deskclock.events.Analytics.logEvent(R.string.category_timer, R.string.action_show, R.string.label_deskclock)
                    com.evdarix.deskclock.uidata.UiDataModel.Tab.STOPWATCH -> com.evdarix.deskclock.events.Analytics.logEvent(R.string.category_stopwatch, R.string.action_show, R.string.label_deskclock)
                    else -> {}
                }
            }
            if (!fabHideAnim.isStarted) {
                applyAnimationFlags(9)
            }
        }
    }

    /**
     * Shows the setting's message for 5000 ms; the action is added only when the setting reports
     * it enabled.
     */
    private inner class SilentToastRunnable(private val setting: DataModel.SilentSetting) : Runnable {
        override fun run() {
            val snackbar = Snackbar.make(rootView, setting.getLabelResId(), 5000)
            if (setting.isActionEnabled(this@DeskClock)) {
                snackbar.setAction(setting.actionResId, setting.actionListener)
            }
            com.evdarix.deskclock.widget.toast.ToastUtils.show(snackbar)
        }
    }

    private inner class SilentSettingListener : OnSilentSettingsListener {
        /**
         * Each change replaces any queued snackbar, so changes 400 ms apart show only the second,
         * 1 second after it arrives. A null setting cancels the toast instead of queuing a new
         * one.
         */
        override fun onSilentSettingChanged(setting: DataModel.SilentSetting?) {
            if (pendingSilentToast != null) {
                rootView.removeCallbacks(pendingSilentToast)
                pendingSilentToast = null
            }
            if (setting == null) {
                com.evdarix.deskclock.widget.toast.ToastUtils.cancel()
            } else {
                pendingSilentToast = SilentToastRunnable(setting)
                rootView.postDelayed(
                        pendingSilentToast,
                        1000L /* delayMillis */)
            }
        }
    }

    private inner class HideEndListener : AnimatorListenerAdapter() {
        /**
         * Removing itself first makes it fire once per arming; it then refreshes the buttons and
         * shows them again.
         */
        override fun onAnimationEnd(animation: Animator) {
            fabHideAnim.removeListener(hideEndListener)
            applyAnimationFlags(9)
            fabShowAnim.start()
            fabState = FabState.SHOWING
        }
    }

    /**
     * SHOWING: the button is visible. HIDE_ARMED: a drag began and the first non-zero scroll
     * offset starts hiding. HIDING: a hide has started or finished and a show is still due.
     */
    private enum class FabState {
        SHOWING, HIDE_ARMED, HIDING
    }

    private inner class PagerChangeListener : ViewPager.OnPageChangeListener {
        private var lastScrollState = 0

        override fun onPageScrolled(
                position: Int, positionOffset: Float, offset: Int) {
            // A drag that has not moved the page yet keeps the button visible.
            if (fabState == FabState.HIDE_ARMED && offset != 0) {
                fabState = FabState.HIDING
                fabHideAnim.start()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            // Reaching SETTLING straight from IDLE means a page change without a drag, so the
            // button hides and HideEndListener shows it again when the hide ends.
            if (lastScrollState == ViewPager.SCROLL_STATE_IDLE && state == ViewPager.SCROLL_STATE_SETTLING) {
                // Page change without dragging: hide, then show again when the hide ends.
                fabHideAnim.addListener(hideEndListener)
                fabHideAnim.start()
                fabState = FabState.HIDING
            } else if (lastScrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_DRAGGING) {
                // The user grabbed the pager while it settled: any show is cancelled and the
                // button stays hidden until the drag ends. If no hide is running, starting and
                // ending it at once jumps straight to the hidden state.
                if (fabShowAnim.isStarted) {
                    fabShowAnim.cancel()
                }
                if (fabHideAnim.isStarted) {
                    fabHideAnim.removeListener(hideEndListener)
                } else {
                    fabHideAnim.start()
                    fabHideAnim.end()
                }
                fabState = FabState.HIDING
            } else if (state != ViewPager.SCROLL_STATE_DRAGGING && fabState == FabState.HIDING) {
                // When the page is settled, show the fab.
                if (fabHideAnim.isStarted) {
                    fabHideAnim.addListener(hideEndListener)
                } else {
                    applyAnimationFlags(9)
                    fabShowAnim.start()
                    fabState = FabState.SHOWING
                }
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                fabState = FabState.HIDE_ARMED
            }

            // The previous state is what tells a tap-driven page change apart from a user drag.
            lastScrollState = state
        }

        override fun onPageSelected(position: Int) {
            // Writes the page's tab to the model, which then syncs the tab bar through
            // TabSelectionListener.
            val frag = pagerAdapter.getTabFragment(position)
            UiDataModel.getUiDataModel().setSelectedTab(frag.tab)
        }
    }

    companion object {
        private val TAG = DeskClock::class.java.simpleName
        /**
         * Kept in the companion object so its value survives the activity being recreated within
         * the same process.
         */
        private var startupPending = true
    }
}
