/*
 * Builds and drives a drop-down menu along the end edge. After inflation it stacks one icon for
 * each entry of MenuItems.menuItems, each with an optional text label on its start side, and keeps
 * both in parallel lists. onApplyThemeEvent swaps icon drawables and label colours from the
 * current theme resolver. Every click goes through onClick, which passes a tagged MenuItem to
 * MenuItems and the MenuListener and then fades the layout out; finishHide makes it INVISIBLE at
 * full alpha and reports onMenuHidden. setAdKey separately fills the ad_content child with a flow
 * ad when one is cached and the menu is visible.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorListener
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ads.cache.AdCache
import com.android.absbase.utils.DeviceInfo
import com.android.absbase.utils.StatusBarHelper
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ad.AdItem
import com.evdarix.deskclock.ad.FlowAdView
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.evdarix.deskclock.settings.MenuItem
import com.evdarix.deskclock.settings.MenuItems
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainDropDownMenuLayout(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs), View.OnClickListener {

    // 菜单监听器
    var menuListener: MenuListener? = null
        private set

    // FlowAd 相关属性
    var pendingAdKey: String? = null
    /**
     * Child with id ad_content, looked up at the end of onFinishInflate. It is null before that,
     * or if the inflated layout lacks it, and then setAdKey only records the key.
     */
    var adContainer: RelativeLayout? = null
        private set
    /**
     * True once an ad view has been placed in adContainer for pendingAdKey. setAdKey skips its
     * work only when the key is unchanged and this is true.
     */
    var adAttached = false

    // 菜单图标ID列表
    private val imageViewIds = ArrayList<Int>()

    // 菜单图标列表
    val menuIcons = ArrayList<ImageView>()
    
    // 菜单标签列表
    val menuLabels = ArrayList<TextView?>()

    /**
     * Icon width and height in pixels, also used as the label height so each label row matches its
     * icon.
     */
    private val iconSize = DeviceInfo.dp2px(48f)

    // 图标边距
    val marginRight = DeviceInfo.dp2px(20f)
    val marginTop = DeviceInfo.dp2px(10f)
    val marginBottom = DeviceInfo.dp2px(10f)

    // 文字水平内边距
    val paddingTextLeft = DeviceInfo.dp2px(30f)
    val paddingTextRight = DeviceInfo.dp2px(20f)

    // 文字大小和颜色（将通过主题系统统一应用）
    val textSizeSp = 14f
    val textColor = Color.WHITE

    /**
     * Status bar height in pixels, added to the first icon's top margin so the column starts below
     * the status bar.
     */
    var layoutTopMargin = 0
    
    val imgW get() = iconSize

    init {
        // 获取状态栏高度
        layoutTopMargin = StatusBarHelper.getStatusBarHeight(context)
    }

    /**
     * Runs once the XML children exist, so the ad container can be found here; the menu views are
     * added after those children.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        
        // 为每个菜单项动态创建ImageView和TextView
        for (menuItem in MenuItems.menuItems) {
            // Id of the previously added icon, or -1 for the first entry; each icon is placed
            // BELOW its predecessor, which forms a single column.
            val anchor = if (imageViewIds.size > 0) 
                imageViewIds[imageViewIds.size - 1] 
            else 
                -1
            
            // The MenuItem id becomes the view id that the BELOW, ALIGN_TOP and START_OF rules
            // point at and that onApplyThemeEvent switches on, so ids need to be distinct within
            // this layout.
            val id = menuItem.id
            
            // 创建ImageView（背景包裹图标）
            val imageView = ImageView(context).apply {
                setOnClickListener(this@MainDropDownMenuLayout)
                tag = menuItem
                setId(id)
                setImageResource(menuItem.iconRes)
                setBackgroundResource(R.drawable.main_icon_background)
                setScaleType(ImageView.ScaleType.CENTER_INSIDE)
            }
            
            // Icons hug the end edge: ALIGN_PARENT_END from API 17, which mirrors under RTL, and
            // ALIGN_PARENT_RIGHT before that.
            val iconLayoutParams = LayoutParams(iconSize, iconSize)
            if (anchor != -1) {
                iconLayoutParams.addRule(BELOW, anchor)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                iconLayoutParams.addRule(ALIGN_PARENT_END)
            } else {
                iconLayoutParams.addRule(ALIGN_PARENT_RIGHT)
            }
            // 调整首个图标的上边距（考虑状态栏高度）
            iconLayoutParams.topMargin = marginTop
            // Only the first icon gets the extra offset. E.g. with a 10dp margin and a 24dp status
            // bar it sits 34dp down, while each later icon sits 20dp below the previous one (its
            // 10dp top margin plus the previous 10dp bottom margin).
            if (imageViewIds.size == 0) {
                iconLayoutParams.topMargin += layoutTopMargin
            }
            iconLayoutParams.rightMargin = marginRight
            iconLayoutParams.bottomMargin = marginBottom
            addView(imageView, iconLayoutParams)
            menuIcons.add(imageView)
            
            // 创建TextView（如果有文字标签）
            if (menuItem.labelRes != -1) {
                // A labelRes of -1 means no label. The label sits level with its icon (ALIGN_TOP,
                // same height) on the start side, and clicking it acts like clicking the icon
                // because both carry the MenuItem tag.
                val textView = TextView(context).apply {
                    setOnClickListener(this@MainDropDownMenuLayout)
                    tag = menuItem
                    setText(menuItem.labelRes)
                    gravity = Gravity.CENTER
                    setPadding(paddingTextLeft, 0, paddingTextRight, 0)
                    setTextColor(textColor)
                    setTextSize(textSizeSp)
                }
                
                val textLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, iconSize)
                textLayoutParams.addRule(ALIGN_TOP, id)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textLayoutParams.addRule(START_OF, id)
                } else {
                    textLayoutParams.addRule(LEFT_OF, id)
                }
                addView(textView, textLayoutParams)
                menuLabels.add(textView)
            } else {
                // The null placeholder keeps menuLabels index-aligned with menuIcons.
                menuLabels.add(null)
            }
            
            // Recorded after the views are added, so the next entry anchors to this icon.
            imageViewIds.add(id)
        }
        
        // 初始化主题
        onApplyThemeEvent(null)

        // A click on the layout itself has no MenuItem tag, so onClick only hides the menu.
        setOnClickListener(this@MainDropDownMenuLayout)

        // 获取FlowAd容器
        adContainer = findViewById(R.id.ad_content)
    }

    /**
     * Delivered on the main thread when subscribed, and also called directly with null at
     * inflation; the event itself is never read. Nothing changes when no resolver is current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        // 从主题系统获取资源解析器
        val themeResolver = ThemeRegistry.getCurrentResolver()
        if (themeResolver != null) {
            // 更新菜单图标
            for (index in menuIcons.indices) {
                // Each icon is matched by its view id. The about id and unknown ids yield null and
                // keep the image set from MenuItem.iconRes or from an earlier theme.
                val menuIcon = menuIcons[index]
                val iconId = menuIcon.id
                
                // 根据图标ID从主题系统获取图标资源
                val drawable: Drawable? = when (iconId) {
                    R.id.menu_item_timer -> {
                        // 计时器图标：从主题获取
                        themeResolver.getDrawable(themeResolver.themeData.mainIconTimer)
                    }
                    R.id.menu_item_stopwatch -> {
                        // 秒表图标：从主题获取
                        themeResolver.getDrawable(themeResolver.themeData.mainIconStopwatch)
                    }
                    R.id.menu_item_night_mode -> {
                        // 夜间模式图标：从主题获取
                        themeResolver.getDrawable(themeResolver.themeData.mainIconScreenSaver)
                    }
                    R.id.menu_item_bedside -> {
                        // 床头闹钟图标：从主题获取
                        themeResolver.getDrawable(themeResolver.themeData.mainIconBedside)
                    }
                    R.id.menu_item_theme_store -> {
                        // 主题商店图标：从主题获取（如果没有则使用默认）
                        themeResolver.getDrawable(themeResolver.themeData.mainIconSetting)
                    }
                    R.id.menu_item_feedback -> {
                        // 意见反馈图标：从主题获取
                        themeResolver.getDrawable(themeResolver.themeData.mainIconFeedback)
                    }
                    R.id.menu_item_settings -> {
                        // 设置图标：从主题获取
                        themeResolver.getDrawable(themeResolver.themeData.mainIconSetting)
                    }
                    R.id.menu_item_about -> {
                        // 关于图标：使用默认
                        null
                    }
                    R.id.menu_item_close -> {
                        // 关闭图标：从主题获取
                        themeResolver.getDrawable(themeResolver.themeData.mainIconClose)
                    }
                    else -> null
                }
                
                // A null drawable from the resolver also leaves the existing image in place
                // instead of clearing it.
                if (drawable != null) {
                    menuIcon.setImageDrawable(drawable)
                }
            }
            
            // 更新菜单文字颜色（从主题获取）
            val labelColor = themeResolver.getColor(themeResolver.themeData.textColor)
            for (menuLabel in menuLabels) {
                // 0 is read as no colour defined and gives white, so a fully transparent theme
                // colour also ends up white.
                if (labelColor == 0) {
                    // 如果主题中没有定义文字颜色，使用默认白色
                    menuLabel?.setTextColor(Color.WHITE)
                } else {
                    menuLabel?.setTextColor(labelColor)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Fades alpha to 0 over hideDurationMs. Does nothing unless the layout is VISIBLE. Both end
     * and cancel go to finishHide, so the layout does not stay VISIBLE while transparent.
     */
    fun animateHide() {
        if (getVisibility() == View.VISIBLE) {
            ViewCompat.animate(this)
                .alpha(0f)
                .setInterpolator(MenuAnimations.createInterpolator(7, 0))
                .setListener(object : EmptyAnimatorListener() {
                    override fun onAnimationEnd(view: View) {
                        finishHide(this@MainDropDownMenuLayout, null)
                    }

                    override fun onAnimationCancel(view: View) {
                        finishHide(this@MainDropDownMenuLayout, null)
                    }
                })
                .setDuration(MainDropDownMenuLayout.hideDurationMs)
                .start()
        }
    }

    /**
     * MenuItems handles a tagged item first, then the listener is told; the menu fades out whether
     * or not a MenuItem was found.
     */
    override fun onClick(v: View) {
        val id = v.id
        val tag = v.tag
        if (tag is MenuItem) {
            MenuItems.onMenuItemClick(this, tag)
            if (menuListener != null) {
                menuListener!!.onMenuItemSelected(tag)
            }
        }
        animateHide()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    /**
     * The only way to set menuListener from outside, since its setter is private.
     */
    fun setOnMenuListener(listener: MenuListener) {
        menuListener = listener
    }

    /**
     * 设置 FlowAd 的 AdKey，广告已缓存时展示广告
     * @param adKey 广告位的 Key
     */
    fun setAdKey(adKey: String) {
        // Work happens when the key differs from the stored one or no ad is attached yet. E.g. the
        // same key after a successful attach returns at once, while a different key is tried again
        // even if an ad is showing.
        if (!TextUtils.equals(adKey, this.pendingAdKey) || !adAttached) {
            this.pendingAdKey = adKey
            // When hidden or without a container, only the key is stored. adAttached stays false, so
            // a later call with the same key tries again.
            if (visibility == View.VISIBLE && adContainer != null) {
                // 广告已缓存时展示
                if (AdCache.getInstance().isLoaded(adKey)) {
                    // Set before the view is built, so a later call with this key while the ad is
                    // shown is ignored.
                    adAttached = true
                    adContainer!!.removeAllViews()
                    val adItem = AdItem(adKey)
                    adItem.close()
                    adItem.hide()
                    val adView: FlowAdView = FlowAdView.create()
                    adView.titleName?.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceInfo.spToPx(14f))
                    adView.adLayoutId = R.layout.ad_flow_small_view
                    adView.setAdItem(adItem)
                    adView.titleLayoutVisibility = View.GONE
                    adView.getTitleLayout()
                    adContainer!!.removeAllViews()
                    adContainer!!.addView(adView)
                    // The container's tag keeps a reference to the ad view it now holds.
                    adContainer!!.tag = adView
                }
            }
        }
    }

    /**
     * Base listener with empty bodies. onAnimationStart is final, so subclasses can override only
     * onAnimationEnd and onAnimationCancel.
     */
    open class EmptyAnimatorListener : ViewPropertyAnimatorListener {
        final override fun onAnimationStart(view: View) {}

        override fun onAnimationEnd(view: View) {}

        override fun onAnimationCancel(view: View) {}
    }

    interface MenuListener {
        /**
         * Called when a menu item is selected.
         */
        fun onMenuItemSelected(item: MenuItem)

        fun onMenuShown()

        /**
         * Called when the menu is hidden.
         */
        fun onMenuHidden()
    }

    /**
     * Returns its ImageView to scale 1, no translation and full alpha when the animation ends or
     * is cancelled, so an interrupted animation leaves no partial transform.
     */
    class ResetImageViewListener(private val mImageView: ImageView) :
        EmptyAnimatorListener() {
        override fun onAnimationEnd(view: View) {
            resetViewState(mImageView)
        }

        override fun onAnimationCancel(view: View) {
            resetViewState(mImageView)
        }
    }

    /**
     * Same reset as ResetImageViewListener, applied to a TextView.
     */
    class ResetTextViewListener(private val mTextView: TextView) :
        EmptyAnimatorListener() {
        override fun onAnimationEnd(view: View) {
            resetViewState(mTextView)
        }

        override fun onAnimationCancel(view: View) {
            resetViewState(mTextView)
        }
    }

    /**
     * Same reset, applied to the whole menu layout.
     */
    class ResetLayoutListener(private val mLayout: MainDropDownMenuLayout) :
        EmptyAnimatorListener() {
        override fun onAnimationEnd(view: View) {
            resetViewState(mLayout)
        }

        override fun onAnimationCancel(view: View) {
            resetViewState(mLayout)
        }
    }

    companion object {
        /**
         * Fade durations in milliseconds, exposed as static fields for Java callers;
         * hideDurationMs times animateHide.
         */
        @JvmField
        var showDurationMs: Long = 400
        @JvmField
        var hideDurationMs: Long = 300

        /**
         * Sets every property these animations may change back to its identity value and asks for
         * a redraw on the next animation frame.
         */
        private fun resetViewState(view: View) {
            ViewCompat.setScaleX(view, 1f)
            ViewCompat.setScaleY(view, 1f)
            ViewCompat.setTranslationY(view, 0f)
            ViewCompat.setAlpha(view, 1f)
            ViewCompat.postInvalidateOnAnimation(view)
            view.clearAnimation()
        }

        /**
         * Completes a hide. Alpha goes back to 1 before INVISIBLE, so the view is opaque the next
         * time it is made visible; the listener is told, then the optional runnable runs.
         */
        private fun finishHide(layout: MainDropDownMenuLayout, runnable: Runnable?) {
            ViewCompat.setAlpha(layout, 1f)
            layout.setVisibility(View.INVISIBLE)
            if (layout.menuListener != null) {
                layout.menuListener!!.onMenuHidden()
            }
            runnable?.run()
        }
    }
}
