/*
 * Drives an in-app rating prompt: it logs display, like, later and close events, stores the
 * current major.minor version tag once the user is sent to the store, and decides between a
 * star-picker dialog and opening the store directly. RateClickListener reads a RateConfig from
 * getRateConfig. When inRegion is set it shows RateStarDialog and keeps it in the shared
 * currentDialog, so the star dialog's delayed runnable can close it later. Otherwise it writes the
 * version tag and opens the store at once. Because that tag is stored, isCurrentVersionRated stays
 * true until the major or minor version changes. RateConfirmDialog is a separate prompt that
 * animates five stars in turn and forwards ok and fifth-star clicks to confirmListener.
 */
package com.M.M.feedback

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.android.absbase.ui.dialog.StackDialog
import com.android.absbase.utils.DelayedTask
import com.android.absbase.utils.DeviceInfo
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.PrefStore
import com.android.absbase.utils.concurrent.TaskExecutor
import com.ixsavo.config.RemoteConfigManager
import com.ixsavo.config.ConfigModule
import com.ixsavo.config.ConfigModule.RateConfig
import com.veltelin.referrer.ReferrerTracker
import com.talmetec.EventLogger
import java.util.Arrays

open class RateManager {

    /**
     * Holds the preference keys, the event names and the one piece of mutable state that the
     * dialogs and listeners below share.
     */
    companion object RateUtils {
        private val keyFirstShowTime = "sp_key_rdfstid"
        private val keyRateLastShow = "sp_key_rdlst"
        /**
         * Despite the key name, the value stored here is the major.minor version tag, written just
         * before the store is opened.
         */
        private val keyConvertCount = "sp_key_rdcvn"
        private val keyRateStatus = "sp_key_rdst"

        /**
         * Set by RateClickListener and dismissed by RateStarDialog's runnable. Only one dialog is
         * tracked, so showing a new one replaces the reference to the old one.
         */
        private var currentDialog: RateStarDialog? = null

        private val rateGuide = "rate_guide"
        private val displayAction = "display"
        private val likeAction = "like"
        private val laterAction = "later"
        private val closeAction = "close"

        /**
         * Returns true only when the stored tag equals the current major.minor. A move from 2.3.1
         * to 2.3.5 keeps it true, while 2.3 to 2.4 makes it false again.
         */
        fun isCurrentVersionRated(packageName: String): Boolean {
            val versionTag = getMajorMinorVersion(context = AppContext.getContext(), packageName = packageName)
            return TextUtils.equals(versionTag, PrefStore.getStore(PrefStore.getDefaultSpName()).getString(keyConvertCount, ""))
        }

        /**
         * Gives the first two dot-separated parts of versionName. For example, "2.3.15" becomes
         * "2.3", and a single part such as "7" gives null. A null context, a package that is not
         * found (the exception is caught) or a null versionName also give null.
         */
        protected fun getMajorMinorVersion(context: Context?, packageName: String?): String? {
            val packageManager = context?.packageManager
            val packageInfo = try {
                packageManager?.getPackageInfo(packageName, 0)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: return null

            val version = packageInfo.versionName

            if (version != null) {
                // dropLastWhile removes trailing empty pieces, so "3." splits to ["3"] and falls
                // to the null result.
                val split = version.split("\\.".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                if (split.size >= 2) {
                    return split[0] + "." + split[1]
                }
            }
            return null
        }

        fun getResourceString(res: Int): String {
            // Resolves through the application context, so the text follows the app's current
            // locale.
            return AppContext.getContext().resources.getString(res) ?: ""
        }

        fun getFirstShowTime(): Long {
            // Reads 0 when the key has never been written.
            return PrefStore.getStore(PrefStore.getDefaultSpName()).getLong(keyFirstShowTime, 0L)
        }

        fun logAction(action: String) {
            // Each event carries the install source from ReferrerTracker and falls back to
            // "unknown" when none is known.
            val parameter: String = ReferrerTracker.instance.source ?: "unknown"
            EventLogger.logEvent("fun", rateGuide, arrayOf("action", action, "buyuser", parameter))
        }

        /**
         * Remote config entry 4 wins whenever it exists. The fallback is built fresh on every
         * call, and RateStarDialog calls this on every tap, so a config that arrives later takes
         * effect on the next tap.
         */
        fun getRateConfig(): RateConfig {
            val cloudConfig = RemoteConfigManager.getInstance().getConfig(4, ConfigModule::class.java)
            if (cloudConfig != null) {
                return cloudConfig
            }

            // The local default marks the user in-region only when the identifier is "IN" or "ID".
            // Only in that case is starThreshold set to 4; otherwise it keeps RateConfig's own
            // default.
            val isInRegion = Arrays.asList("IN", "ID").contains(AppIdentity.getIdentifier())
            val rateConfig = RateConfig()
            rateConfig.inRegion = isInRegion
            rateConfig.isEnabled = true
            if (rateConfig.inRegion) {
                rateConfig.starThreshold = 4
            }
            return rateConfig
        }
    }

    /**
     * Confirmation prompt: ok and the fifth star call confirmListener, cancel calls
     * cancelListener, and all three then dismiss. The close button only dismisses.
     */
    class RateConfirmDialog(context: Context) : StackDialog(context) {

        private var okButton: TextView? = null
        private var cancelButton: TextView? = null
        private var closeButton: View? = null
        private var rootView: View? = null
        private var starOne: ImageView? = null
        private var starTwo: ImageView? = null
        private var starThree: ImageView? = null
        private var starFour: ImageView? = null
        private var starFive: ImageView? = null

        @JvmField
        var confirmListener: View.OnClickListener? = null
        @JvmField
        var cancelListener: View.OnClickListener? = null

        init {
            resetPriority()
        }

        override fun init(context: Context) {
            super.init(context)
            setContentView(R.layout.sc_dialog_rate_confirm)
            val lp = window?.attributes
            // The width is 90 percent of the screen, so 1080 px gives 972 px.
            lp?.width = (DeviceInfo.getWidthPixels(AppContext.getContext()) * 0.9).toInt()
            window?.attributes = lp

            rootView = findViewById(R.id.root_view)

            starOne = findViewById(R.id.start_one)
            starTwo = findViewById(R.id.start_two)
            starThree = findViewById(R.id.start_three)
            starFour = findViewById(R.id.start_four)
            starFive = findViewById(R.id.start_five)
            // The stars start hidden and each one becomes visible only when its own animation
            // delay fires in animateStar.
            starOne?.visibility = View.INVISIBLE
            starTwo?.visibility = View.INVISIBLE
            starThree?.visibility = View.INVISIBLE
            starFour?.visibility = View.INVISIBLE
            starFive?.visibility = View.INVISIBLE

            okButton = findViewById(R.id.ok)
            okButton?.setOnClickListener {
                // The listener is read at click time, so one assigned after the dialog is shown is
                // still used.
                val listener = confirmListener
                listener?.onClick(it)
                dismiss()
            }

            cancelButton = findViewById(R.id.cancel)
            cancelButton?.setOnClickListener {
                val listener = cancelListener
                listener?.onClick(it)
                dismiss()
            }

            closeButton = findViewById(R.id.rate_close)
            closeButton?.setOnClickListener {
                dismiss()
            }

            starFive?.setOnClickListener {
                val listener = confirmListener
                listener?.onClick(it)
                dismiss()
            }

            // The stars begin 400 ms after init and 80 ms apart. The fifth star starts at 720 ms
            // and settles at 720 + 1480 = 2200 ms.
            TaskExecutor.postToMainDelayed(Runnable {
                animateStar(starOne, 0)
                animateStar(starTwo, 80)
                animateStar(starThree, 160)
                animateStar(starFour, 240)
                animateStar(starFive, 320)
            }, 400)
        }

        companion object {
            private fun createScaleAnimator(
                    view: View?,
                    propertyName: String,
                    begin: Float,
                    end: Float,
                    duration: Long,
                    delay: Long
            ): Animator {
                val animator = ObjectAnimator.ofFloat(view, propertyName, begin, end)
                animator?.startDelay = delay
                animator?.duration = duration
                return animator
            }

            /**
             * All eight animators play together in one set, and each phase is placed on the
             * timeline by its startDelay alone. Between 720 and 760 ms no animator runs, so the
             * star holds at 0.97 scale. X and Y use matching values, so the star scales evenly.
             */
            fun animateStar(starView: View?, delay: Int) {
                if (starView == null) return
                starView.visibility = View.INVISIBLE
                // 0 - 240
                val animatorX1 =
                        createScaleAnimator(starView, "scaleX", 0.3f, 1.2f, 240, 0)
                val animatorY1 =
                        createScaleAnimator(starView, "scaleY", 0.3f, 1.2f, 240, 0)

                // 240 - 720
                val animatorX =
                        createScaleAnimator(starView, "scaleX", 1.2f, 0.97f, 480, 240)
                val animatorY =
                        createScaleAnimator(starView, "scaleY", 1.2f, 0.97f, 480, 240)

                // 760 - 1240
                val animatorX2 =
                        createScaleAnimator(starView, "scaleX", 0.97f, 1.01f, 480, 240 + 520)
                val animatorY2 =
                        createScaleAnimator(starView, "scaleY", 0.97f, 1.01f, 480, 240 + 520)

                // 1240 - 1480
                val animatorX3 = createScaleAnimator(starView, "scaleX", 1.01f, 1f, 240, 240 + 520 + 480)
                val animatorY3 = createScaleAnimator(starView, "scaleY", 1.01f, 1f, 240, 240 + 520 + 480)

                // 总共动画时间为 1480ms

                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                        animatorX1,
                        animatorX,
                        animatorX2,
                        animatorX3,
                        animatorY1,
                        animatorY,
                        animatorY2,
                        animatorY3
                )
                // Visibility is switched on just as the set starts, so the star first appears at
                // 0.3 scale instead of full size.
                starView.postDelayed({
                    starView.visibility = View.VISIBLE
                    animatorSet.start()
                }, delay.toLong())
            }
        }
    }

    interface RateCallback {
    }

    /**
     * Star picker: a tap fills every star up to the tapped one and shows that star's label. After
     * a delay, the chosen count either sends the user to the store or only shows a toast.
     */
    class RateStarDialog(private val appContext: Context, private val packageName: String) : StackDialog(appContext), View.OnClickListener {

        private var rateBanner: ImageView? = null
        private var star1: ImageView? = null
        private var star2: ImageView? = null
        private var star3: ImageView? = null
        private var star4: ImageView? = null
        private var star5: ImageView? = null
        private var tvRate: TextView? = null
        /**
         * Indexed by the zero-based count from onClick, so it needs exactly five entries, in order
         * from one star to five.
         */
        private var starTexts: Array<String>? = null

        override fun init(context: Context) {
            super.init(context)
            setContentView(R.layout.sc_dialog_virtual_rate)
            val lp = window?.attributes
            lp?.width = (DeviceInfo.getWidthPixels(AppContext.getContext()) * 0.9).toInt()
            window?.attributes = lp

            starTexts = arrayOf(
                    RateUtils.getResourceString(R.string.rate_start_1),
                    RateUtils.getResourceString(R.string.rate_start_2),
                    RateUtils.getResourceString(R.string.rate_start_3),
                    RateUtils.getResourceString(R.string.rate_start_4),
                    RateUtils.getResourceString(R.string.rate_start_5)
            )

            rateBanner = findViewById(R.id.rate_banner)
            star1 = findViewById(R.id.iv_star_1)
            star1?.setOnClickListener(this)
            star2 = findViewById(R.id.iv_star_2)
            star2?.setOnClickListener(this)
            star3 = findViewById(R.id.iv_star_3)
            star3?.setOnClickListener(this)
            star4 = findViewById(R.id.iv_star_4)
            star4?.setOnClickListener(this)
            star5 = findViewById(R.id.iv_star_5)
            star5?.setOnClickListener(this)
            tvRate = findViewById(R.id.tv_rate)
        }

        override fun onClick(v: View) {
            // count is zero-based, from 0 for the first star to 4 for the fifth. It stays -1 for
            // any other view id, which leaves the label unchanged and makes the threshold check
            // below use 0 stars.
            var count = -1
            when (v.id) {
                R.id.iv_star_1 -> {
                    star1?.isSelected = true
                    star2?.isSelected = false
                    star3?.isSelected = false
                    star4?.isSelected = false
                    star5?.isSelected = false
                    count = 0
                }
                R.id.iv_star_2 -> {
                    star1?.isSelected = true
                    star2?.isSelected = true
                    star3?.isSelected = false
                    star4?.isSelected = false
                    star5?.isSelected = false
                    count = 1
                }
                R.id.iv_star_3 -> {
                    star1?.isSelected = true
                    star2?.isSelected = true
                    star3?.isSelected = true
                    star4?.isSelected = false
                    star5?.isSelected = false
                    count = 2
                }
                R.id.iv_star_4 -> {
                    star1?.isSelected = true
                    star2?.isSelected = true
                    star3?.isSelected = true
                    star4?.isSelected = true
                    star5?.isSelected = false
                    count = 3
                }
                R.id.iv_star_5 -> {
                    star1?.isSelected = true
                    star2?.isSelected = true
                    star3?.isSelected = true
                    star4?.isSelected = true
                    star5?.isSelected = true
                    count = 4
                }
            }

            if (count != -1) {
                tvRate?.text = starTexts?.get(count)
            }

            // With starThreshold 4, tapping star 4 gives count 3, and 3 + 1 = 4 >= 4, so the tag
            // is saved and the store opens. Star 3 gives 3 < 4, so only the toast is shown.
            val clickListener = Runnable {
                // 根据用户的选择处理对应的逻辑
                if (count + 1 >= RateUtils.getRateConfig().starThreshold) {
                    val versionTag = RateUtils.getMajorMinorVersion(context = appContext, packageName = packageName)
                    PrefStore.getStore(PrefStore.getDefaultSpName()).putString(keyConvertCount, versionTag ?: "")

                    PackageUtils.openInStore(packageName)
                    Toast.makeText(AppContext.getContext(), RateUtils.getResourceString(R.string.rate_toast_go_gp), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(AppContext.getContext(), RateUtils.getResourceString(R.string.rate_toast_not_go_gp), Toast.LENGTH_SHORT).show()
                }
                // Dismisses whatever dialog currentDialog holds, which is the star dialog most
                // recently shown by RateClickListener.
                currentDialog?.dismiss()
            }
            // The decision is posted through DelayedTask with 500 rather than run inline, so the
            // filled stars and label are on screen before the dialog closes.
            DelayedTask.post(clickListener, 500, 1)
        }

        companion object {
            private const val DIALOG_ID = 1001
        }
    }

    /**
     * Entry point for the positive answer: it logs "like" and then branches on
     * RateConfig.inRegion.
     */
    class RateClickListener(private val context: Context, private val packageName: String, private val callback: RateCallback) : View.OnClickListener {
        override fun onClick(v: View) {
            RateUtils.logAction(likeAction)

            val config = RateUtils.getRateConfig()
            if (config.inRegion) {
                val starDialog = RateStarDialog(context, packageName)
                // A tap outside closes the star dialog without picking a star, so no tag is
                // written and the store does not open.
                starDialog.setCanceledOnTouchOutside(true)
                starDialog.show()

                // Stored so the delayed runnable in RateStarDialog.onClick can dismiss this dialog
                // after a star is chosen.
                currentDialog = starDialog
            } else {
                val versionTag = RateUtils.getMajorMinorVersion(context, packageName)
                // Writes the same tag as the in-region path, so isCurrentVersionRated reports this
                // version as rated before the store opens.
                PrefStore.getStore(PrefStore.getDefaultSpName()).putString(keyConvertCount, versionTag ?: "")

                PackageUtils.openInStore(packageName)
            }
        }
    }

    class RateDismissListener(private val callback: RateCallback) : DialogInterface.OnDismissListener {
        /**
         * Logs "close" on every dismissal, whether it came from a button, a tap outside or the
         * star dialog's runnable.
         */
        override fun onDismiss(dialog: DialogInterface) {
            RateUtils.logAction(closeAction)
        }
    }

    /**
     * A single stateless object, so one instance can be attached to any number of dialogs.
     */
    object RateShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface) {
            RateUtils.logAction(displayAction)
        }
    }

    class RateLaterClickListener(private val context: Context, private val callback: RateCallback) : View.OnClickListener {
        /**
         * Logs "later" and then hands the user to FeedbackHelper instead of the store, without
         * writing any version tag.
         */
        override fun onClick(v: View) {
            RateUtils.logAction(laterAction)
            FeedbackHelper.sendFeedback(context)
        }
    }
}
