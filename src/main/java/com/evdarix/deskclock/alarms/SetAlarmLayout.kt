/*
 * Container view for an alarm editing form. After inflation it finds its title, done, close and
 * sub-container views, and it styles the title bar for a scene id from the current theme. It also
 * holds form subviews added by callers. Done and close clicks reach its own onClick, which passes
 * them to the listeners set through onDoneClickListener and onCloseClickListener. Before closing,
 * confirmDiscardChanges scans the added subviews for edits and either asks the user to confirm or
 * dismisses the given dialog directly.
 */
package com.evdarix.deskclock.alarms

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.absbase.ui.widget.RippleImageView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.subview.BaseSetAlarmSubview
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.evdarix.deskclock.scene.SceneItem
import com.evdarix.deskclock.scene.SceneItems
import com.evdarix.deskclock.ui.AlarmDialogs

open class SetAlarmLayout : RelativeLayout, View.OnClickListener {

    protected var mTitleLayout: RelativeLayout? = null
    protected var mTitleIcon: ImageView? = null
    protected var mTitleBackground: ImageView? = null
    protected var mDone: TextView? = null
    protected var mIvClose: RippleImageView? = null
    protected var mSubContainer: LinearLayout? = null
    private var doneListener: OnClickListener? = null
    private var closeListener: OnClickListener? = null
    var sceneItem: SceneItem? = null

    /**
     * The listener is read at click time, so it can be set before or after inflation.
     */
    var onDoneClickListener: OnClickListener?
        get() = doneListener
        set(listener) {
            doneListener = listener
        }

    var onCloseClickListener: OnClickListener?
        get() = closeListener
        set(listener) {
            closeListener = listener
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Views are looked up only after inflation finishes. An id missing from the layout leaves its
     * field null, and the null-safe calls then skip attaching a click listener.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mTitleLayout = findViewById(R.id.title_layout)
        mTitleIcon = findViewById(R.id.title_icon) as ImageView?
        mTitleBackground = findViewById(R.id.title_background) as ImageView?
        mSubContainer = findViewById(R.id.sub_container) as LinearLayout?
        mDone = findViewById(R.id.done) as TextView?
        mDone?.setOnClickListener(this)
        mIvClose = findViewById(R.id.iv_close) as RippleImageView?
        mIvClose?.setOnClickListener(this)
    }

    /**
     * An unknown scene id sets sceneItem to null and returns before any styling, so the title bar
     * keeps its previous look.
     */
    fun setType(sceneId: Int) {
        val item = SceneItems.findItemById(sceneId)
        sceneItem = item
        if (item == null) return
        val theme = ThemeRegistry.getCurrentResolver()
        ThemeRegistry.getCurrentTheme()?.config?.name
        if (theme != null) {
            val icon = SceneItems.getIconDrawable(item, theme)
            mTitleIcon?.setImageDrawable(icon)
        }
        // With the default theme, the title and done button are filled with the item's bgEndColor.
        // Otherwise the theme's mainBg drawable is used, and if the theme has none, the title and
        // done button are left unchanged.
        if (ThemeRegistry.isDefaultTheme()) {
            mTitleBackground?.setImageDrawable(null)
            mTitleBackground?.setBackgroundColor(item.bgEndColor)
            mDone?.setBackgroundColor(item.bgEndColor)
            mDone?.setTextColor(resources.getColor(R.color.white))
        } else {
            theme?.themeData?.mainBg?.also {
                val drawable = theme?.getDrawable(it)
                // mutate gives this view its own drawable state, so later changes to it do not
                // affect other users of the same theme drawable.
                val mutableDrawable = drawable?.mutate()
                mTitleBackground?.background = null
                mTitleBackground?.setImageDrawable(mutableDrawable)
                mDone?.setBackgroundColor(resources.getColor(R.color.colorAccent))
                mDone?.setTextColor(resources.getColor(R.color.white))
            }
        }
    }

    /**
     * confirmDiscardChanges checks only the children of mSubContainer, so form subviews must be
     * added through here.
     */
    fun addSubView(subView: View) {
        mSubContainer?.addView(subView)
    }

    override fun onClick(v: View) {
        if (v == mDone) {
            doneListener?.onClick(v)
        } else if (v == mIvClose) closeListener?.onClick(v)
    }

    fun requestClose(dialog: Dialog?): Boolean = confirmDiscardChanges(dialog)

    /**
     * Returns true when a confirm dialog was shown, and false when nothing was edited and the
     * dialog was dismissed at once.
     */
    fun confirmDiscardChanges(dialog: Dialog?): Boolean {
        var hasModify = false
        // Throws if called before onFinishInflate has found sub_container.
        val len = mSubContainer!!.childCount
        for (i in 0 until len) {
            val subview = mSubContainer!!.getChildAt(i)
            // Children that are not BaseSetAlarmSubview are skipped, and the first one reporting
            // checkModify ends the scan.
            if (subview is BaseSetAlarmSubview && subview.checkModify) {
                hasModify = true
                break
            }
        }
        if (hasModify) {
            val dlgTips = context.getString(R.string.tips_alarm_state_changed)
            // Confirm dismisses the dialog and then runs the done listener with mDone as the view,
            // the same path as tapping done. Cancel only dismisses the dialog, without running the
            // done listener.
            AlarmDialogs.showAlertDialog(context, dlgTips, R.string.warning, R.string.dlg_btn_confirm,
                R.string.dlg_btn_cancel, View.OnClickListener {
                    dialog?.dismiss()
                    onDoneClickListener?.onClick(mDone)
                }, DismissDialogClickListener(dialog))
            return true
        } else {
            dialog?.dismiss()
            return false
        }
    }
}
