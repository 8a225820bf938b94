/*
 * Decides whether to show an in-app update prompt, and shows it when it should. A process-wide
 * manager, reached through instance, loads an UpdateInfo from the default PrefStore when it is
 * created. showIfNeeded checks that info against the installed versionCode, the remaining show
 * count, a flag chosen by whether any activity is on BaseApplication.activityStack, and the time
 * since the last prompt, and only then builds an UpdateDialog. The dialog's buttons open the
 * stored url or a store page, and each show, download and cancel is logged through EventLogger.
 */
package com.soldafen

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.talmetec.R
import com.android.absbase.AppContext
import com.android.absbase.ui.BaseApplication
import com.android.absbase.ui.dialog.StackDialog
import com.android.absbase.utils.DialogPolicy
import com.android.absbase.utils.FlagUtils
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.PrefStore
import com.android.absbase.utils.PrefStore.PrefStoreFactory
import com.talmetec.EventLogger
import java.lang.ref.WeakReference

/**
 * The constructor is private, so managers are only created by InstanceHolder.get(), and each new
 * one reloads its info from preferences in init.
 */
class AppUpdateManager private constructor() {
    /**
     * Integer state codes that the when in showIfNeeded compares to pick which dialog to build.
     */
    private var stateUnavailable = 0
    private val stateUpdate = 1
    private val stateLatest = 2
    private val stateNoNetwork = 3

    /**
     * Set by loadUpdateInfo during construction, so the !! reads in showIfNeeded depend on init
     * having run.
     */
    private var updateInfo: UpdateInfo? = null
    /**
     * Only one update dialog is held at a time; showIfNeeded replaces it and dismissDialog clears
     * it.
     */
    private var updateDialog: UpdateDialog? = null

    init {
        loadUpdateInfo()
    }

    private object InstanceHolder {
        /**
         * A weak reference, so once no caller keeps the manager it may be collected, and get()
         * then builds a fresh one from preferences, losing in-memory changes such as a decremented
         * showCount.
         */
        var instanceRef = WeakReference<AppUpdateManager>(null)

        @Synchronized
        fun get(): AppUpdateManager {
            var instance: AppUpdateManager? = instanceRef.get()
            if (instance == null) {
                instance = AppUpdateManager()
                instanceRef = WeakReference<AppUpdateManager>(instance)
            }
            return instance
        }

        /**
         * 上报事件
         *
         * @param action     事件类型
         * @param updateInfo 升级信息bean
         */
        fun reportEvent(action: String, updateInfo: UpdateInfo) {
            // Every event is filed under appUpdateAction and carries the action string plus the
            // msgId of the info it concerns.
            EventLogger.logEvent(appUpdateAction, "action", action, action, updateInfo.msgId)
        }

        val appUpdateAction = "appupdate"
        val downloadAction = "download"
        val cancelAction = "cancel"
        val showAction = "show"
    }

    fun isDialogShowing(): Boolean {
        // True only while a dialog exists and is currently displayed.
        return if (updateDialog != null && updateDialog!!.isShowing) true else false
    }

    /**
     * 读取本地缓存的更新信息bean并赋值给 updateInfo
     */
    fun loadUpdateInfo() {
        // Each field falls back to the default already set in a fresh UpdateInfo when its key is
        // absent, and null strings become "", so later isEmpty checks treat missing and blank
        // values alike.
        val prefStore = PrefStoreFactory.getDefaultStore()
        val info = UpdateInfo()
        with(info) {
            packageName = prefStore.getString(UpdateInfo.getKeyOf(UpdateInfo.packageNameKey), packageName) ?: ""
            message = prefStore.getString(UpdateInfo.getKeyOf(UpdateInfo.messageKey), message) ?: ""
            title = prefStore.getString(UpdateInfo.getKeyOf(UpdateInfo.titleKey), title) ?: ""
            url = prefStore.getString(UpdateInfo.getKeyOf(UpdateInfo.urlKey), url) ?: ""
            forceUpdate = prefStore.getBoolean(UpdateInfo.getKeyOf(UpdateInfo.forceUpdateKey), forceUpdate)
            showCount = prefStore.getInt(UpdateInfo.getKeyOf(UpdateInfo.showCountKey), showCount)
            updateTime = prefStore.getLong(UpdateInfo.getKeyOf(UpdateInfo.updateTimeKey), updateTime)
            versionCode = prefStore.getInt(UpdateInfo.getKeyOf(UpdateInfo.versionCodeKey), versionCode)
            msgId = prefStore.getString(UpdateInfo.getKeyOf(UpdateInfo.msgIdKey), msgId) ?: ""
            okText = prefStore.getString(UpdateInfo.getKeyOf(UpdateInfo.okTextKey), okText) ?: ""
            cancelText = prefStore.getString(UpdateInfo.getKeyOf(UpdateInfo.cancelTextKey), cancelText) ?: ""
            flags = prefStore.getInt(UpdateInfo.getKeyOf(UpdateInfo.flagsKey), flags)
            intervalMs = prefStore.getLong(UpdateInfo.getKeyOf(UpdateInfo.intervalMsKey), intervalMs)
        }
        // Assigned only after every field has been read.
        updateInfo = info
    }

    /**
     * 销毁dialog
     */
    fun dismissDialog() {
        // Dismisses only a showing dialog, but the reference is dropped either way, so the next
        // prompt always builds a new dialog.
        if (isDialogShowing()) updateDialog!!.dismiss()
        updateDialog = null
    }

    /**
     * Prompt built from one UpdateInfo: forceUpdate hides the cancel and close buttons and traps
     * Back, otherwise cancelText chooses between a labelled cancel button and a close button.
     */
    private inner class UpdateDialog(context: Context, private val mUpdateInfo: UpdateInfo) : StackDialog(context) {
        private var btnOk: View? = null
        private var btnCancel: View? = null
        private var btnClose: View? = null
        private var divider: View? = null

        init {
            val title = mUpdateInfo.title
            // An empty title hides the title view instead of leaving a blank line.
            if (!TextUtils.isEmpty(title)) {
                mTitle.visibility = View.VISIBLE
                setTitleText(title)
            } else {
                mTitle.visibility = View.GONE
            }
            setContentText(mUpdateInfo.message)
            val okText = mUpdateInfo.okText
            // The ok label is replaced only when the view is a TextView and okText is non-empty;
            // otherwise the layout's own text stays.
            if (btnOk is TextView && !TextUtils.isEmpty(okText)) {
                (btnOk as TextView).text = okText
            }
            divider?.visibility = View.GONE
            if (mUpdateInfo.forceUpdate) {
                if (context is Activity) {
                    // Cancelable stays true but outside touches are ignored; Back is caught by
                    // BackKeyListener, which consumes it before it can cancel the dialog.
                    setCancelable(true)
                    setCanceledOnTouchOutside(false)
                }
                btnCancel?.visibility = View.GONE
                btnClose?.visibility = View.GONE
                setOnKeyListener(BackKeyListener(context))
                // Removes itself on its first call and returns false, which cancels that one draw
                // pass.
                mRootView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        mRootView.viewTreeObserver.removeOnPreDrawListener(this)
                        return false
                    }
                })
            } else {
                val cancelText = mUpdateInfo.cancelText
                // For example, cancelText "" makes btnCancel GONE and btnClose VISIBLE, while
                // "Later" shows btnCancel labelled "Later" and hides btnClose.
                if (TextUtils.isEmpty(cancelText)) {
                    btnCancel?.visibility = View.GONE
                    btnClose?.visibility = View.VISIBLE
                } else {
                    if (btnCancel != null) {
                        btnCancel!!.visibility = View.VISIBLE
                        if (btnCancel is TextView && !TextUtils.isEmpty(cancelText)) {
                            (btnCancel as TextView).text = cancelText
                        }
                    }
                    btnClose?.visibility = View.GONE
                }
            }
        }

        /**
         * Binds the layout's views and wires the listeners; the init block above reads mTitle and
         * the buttons, so these must be found before it uses them.
         */
        override fun init(context: Context) {
            super.init(context)
            setContentView(R.layout.update_available_layout)
            mRootView = findViewById(R.id.root_view)
            btnOk = findViewById(R.id.btn_ok)
            btnCancel = findViewById(R.id.btn_cancel)
            btnClose = findViewById(R.id.btn_close)
            divider = findViewById(R.id.divider)
            mContent = findViewById(R.id.tv_body)
            mContent.movementMethod = ScrollingMovementMethod.getInstance()
            mTitle = findViewById(R.id.tv_title)
            // Sets showCount to 0 so later checks stop prompting unless forceUpdate is set, opens
            // the url or else the store page, reports download, then dismisses.
            btnOk!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    with(this@UpdateDialog.context) {
                        mUpdateInfo.let { info ->
                            info.showCount = 0
                            info.url.let {
                                if (!TextUtils.isEmpty(it)) {
                                    // startActivity throws when no activity can view the url; the
                                    // error is printed and the dialog still dismisses.
                                    try {
                                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    info.packageName.let {
                                        // An empty packageName falls back to this app's own
                                        // package.
                                        PackageUtils.openInStore(if (TextUtils.isEmpty(it)) AppContext.packageName else it)
                                    }
                                }
                            }
                            InstanceHolder.reportEvent(InstanceHolder.downloadAction, info)
                        }
                        dismiss()
                    }
                }
            })
            // Cancel and close share one listener that calls cancel(), so both reach the
            // OnCancelListener below and are reported as cancel.
            val listener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    cancel()
                }
            }
            btnCancel?.setOnClickListener(listener)
            btnClose?.setOnClickListener(listener)
            // Runs for every cancel(), so the cancel event is logged once however the dialog was
            // cancelled.
            setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface?) {
                    InstanceHolder.reportEvent(InstanceHolder.cancelAction, mUpdateInfo)
                }
            })
        }

        override fun show() {
            // The show event is logged only after super.show() returns.
            super.show()
            InstanceHolder.reportEvent(InstanceHolder.showAction, mUpdateInfo)
        }

        // 强制更新时拦截返回键，将应用退到后台
        private inner class BackKeyListener(private val context: Context) : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                // Back with no repeat sends the task behind others when the context is an
                // Activity, and is consumed in any case so the forced dialog stays up; held-down
                // repeats return false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.repeatCount == 0) {
                        if (context is Activity) {
                            context.moveTaskToBack(true)
                        }
                        return true
                    }
                }
                return false
            }
        }
    }

    /**
     * A notice with a single dismiss button; bodyText is public so the caller can replace the
     * message before show().
     */
    private inner class UnavailableDialog(context: Context) : StackDialog(context) {
        private var btnOk: View? = null
        var bodyText: TextView? = null

        override fun init(context: Context) {
            super.init(context)
            setContentView(R.layout.update_unavailable_layout)
            mRootView = findViewById(R.id.root_view)
            bodyText = findViewById(R.id.tv_body)
            btnOk = findViewById(R.id.btn_ok)
            btnOk!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
        }
    }

    companion object {
        private val TAG = AppUpdateManager::class.java.getName()
        private val LAST_UPDATE_TIME_KEY = "lastUpdateTime"
        private val lastUpdateHandleMsgIdKey = "lastUpdateHandleMsgId"
        private val lastShowUpdateTimeKey = "lastShowUpdateTime"

        /**
         * Only defaultIntervalMs is read below: one hour, 3,600,000 ms, used when intervalMs is
         * -1.
         */
        private val eightHourIntervalMs = 8 * 60 * 60 * 1000L
        private val fourHourIntervalMs = 4 * 60 * 60 * 1000L
        private val defaultIntervalMs = 1 * 60 * 60 * 1000L

        val instance: AppUpdateManager
            @Synchronized get() = InstanceHolder.get()

        /**
         * 判断是否要显示升级Dialog，如果需要则显示升级Dialog
         *
         * @param manager  更新管理器实例
         * @param context  应用或者activity的context
         */
        fun showIfNeeded(manager: AppUpdateManager, context: Context): Boolean {
            // Example: cached versionCode 120 against installed 118 gives hasNew; forceUpdate
            // false with showCount 2 gives showAgain; flags must pass hasFlag with 2 when an
            // activity is open, or 4 when none is.
            manager.apply {
                val hasNew: Boolean = updateInfo!!.versionCode > AppContext.versionCode
                val showAgain: Boolean = updateInfo!!.forceUpdate || updateInfo!!.showCount > 0
                val isOkFlag: Boolean = if (BaseApplication.activityStack.size == 0)
                    FlagUtils.hasFlag(updateInfo!!.flags, 4)
                else
                    FlagUtils.hasFlag(updateInfo!!.flags, 2)
                if (hasNew && showAgain && isOkFlag) {
                    val lastShowUpdateTime = PrefStoreFactory.getDefaultStore().getLong(lastShowUpdateTimeKey, 0L)
                    // An intervalMs of -1 means "use the default"; any other value, including 0,
                    // is taken as given, and 0 lets every call through the time check.
                    val spaceDuration = if (updateInfo!!.intervalMs != -1L) updateInfo!!.intervalMs else defaultIntervalMs
                    // Example: last shown 5,400,000 ms ago with the default 3,600,000 ms passes.
                    // True is returned whenever the interval has passed, even if DialogPolicy
                    // refuses and nothing is shown.
                    if (System.currentTimeMillis() - lastShowUpdateTime >= spaceDuration) {
                        if (DialogPolicy.canShow()) {
                            when {
                                stateUpdate == stateUnavailable -> {
                                    val dialog = UnavailableDialog(context)
                                    dialog.show()
                                }
                                stateUpdate == stateUpdate -> {
                                    val prefStore = PrefStoreFactory.getStore(PrefStore.getDefaultSpName())
                                    // Records which message was handled, in the store named by
                                    // getDefaultSpName, then spends one show on the in-memory info
                                    // only, so showCount 1 becomes 0 and no further prompt follows
                                    // unless forceUpdate is set.
                                    prefStore.putString(lastUpdateHandleMsgIdKey, updateInfo!!.msgId)
                                    updateInfo!!.showCount -= 1
                                    // Drops any earlier dialog so a second call cannot leave two
                                    // update dialogs open.
                                    dismissDialog()
                                    if (updateInfo != null) {
                                        updateDialog = UpdateDialog(context, updateInfo!!)
                                        updateDialog!!.show()
                                    }
                                }
                                stateUpdate == stateNoNetwork -> {
                                    val dialog = UnavailableDialog(context)
                                    dialog.bodyText!!.setText(R.string.no_network)
                                    dialog.show()
                                }
                            }
                            // 记录本次弹框的时间
                            PrefStoreFactory.getDefaultStore().putLong(lastShowUpdateTimeKey, System.currentTimeMillis())
                        }
                        return true
                    }
                }
                return false
            }
        }
    }
}
