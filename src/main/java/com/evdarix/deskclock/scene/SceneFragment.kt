/*
 * Shows the scene tab: a two-column grid of scene items, an ad slot filled through AdCache, and an
 * alarm editor dialog opened when a scene is tapped. A tap stores the position, then
 * AdDialogFragment calls back into dialogCallback, which builds the editor for that scene and
 * saves the finished alarm through AlarmController. The ad request is made while creating the
 * view, its listener fills adContainer, and onDestroy tears down the ad view and discards the
 * request.
 */
package com.evdarix.deskclock.scene

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.android.absbase.AppContext
import com.android.absbase.helper.log.LogHelper
import com.ads.cache.AdCache
import com.ads.cache.AdRequest
import com.evdarix.deskclock.R
import com.evdarix.deskclock.TabFragment
import com.evdarix.deskclock.ad.FlowAdView
import com.evdarix.deskclock.alarms.AlarmController
import com.evdarix.deskclock.alarms.AlarmSceneFactory
import com.evdarix.deskclock.alarms.EmptyViewController
import com.evdarix.deskclock.alarms.FabHost
import com.evdarix.deskclock.alarms.SetAlarmLayout
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ui.AdDialogFragment
import com.evdarix.deskclock.uidata.UiDataModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

class SceneFragment : TabFragment(UiDataModel.Tab.SCENE), FabHost, SceneAdapter.OnItemClickListener {
    companion object {
        private val TAG = SceneFragment::class.java.simpleName
    }

    private var presenter: EmptyViewController? = null
    private var scrollView: ViewGroup? = null
    private var adapter: SceneAdapter? = null
    private var alarmController: AlarmController? = null

    /**
     * Refilled from SceneItems in onCreateView and indexed by the adapter position passed to
     * onItemClick.
     */
    private val sceneItems = ArrayList<SceneItem>()
    private var handler: Handler? = null
    /**
     * Set in onItemClick before the dialog is requested; createDialog reads it to pick the scene.
     */
    private var selectedPosition: Int = 0
    /**
     * Last dialog built by createDialog, used by the discard-confirmation calls on close, touch
     * outside and back.
     */
    private var dialog: Dialog? = null
    /**
     * Editor view from the factory; only when it is a SetAlarmLayout do close, touch-outside and
     * back ask it to confirm discarding changes.
     */
    private var alarmView: View? = null

    /*
     * AdDialogFragment support
     */
    private val dialogCallback = object : AdDialogFragment.DialogCallback {

        override fun setupDialog(dialog: Dialog) {
            AdDialogFragment.DialogCallback.WindowStyler.applyStyle(dialog)
        }

        // Ad unit for the dialog, apart from ad7 used by the grid's ad slot.
        override fun getAdUnitId(): String {
            return "ad8"
        }

        override fun getDialogKey(): String {
            return "dialog"
        }

        override fun createDialog(dlg: AdDialogFragment): Dialog {
            // Relies on selectedPosition set by onItemClick; the editor is seeded with a Calendar
            // from now, passed through CalendarUtils with hour 9 and minute 0.
            val item = sceneItems[selectedPosition]
            val calendar = Calendar.getInstance()
            CalendarUtils.setHour(calendar, 9)
            CalendarUtils.setMinute(calendar, 0)

            val builder = AlertDialog.Builder(activity)
            alarmView = AlarmSceneFactory.createLayout(
                    context = activity,
                    sceneType = item.sceneId,
                    seed = calendar,
                    listener = object : AlarmSceneFactory.AlarmActionListener {
                        override fun onDelete(alarm: Alarm) {
                        }

                        // The alarm is saved through the controller first, then the hosting
                        // fragment is dismissed, closing the editor.
                        override fun onDone(alarm: Alarm) {
                            LogHelper.debug(TAG, "alarm = $alarm")
                            alarmController?.saveAlarm(alarm)
                            dlg.dismiss()
                        }
                    })
            // A factory view of another type gets no close handler and so no discard prompt.
            if (alarmView is SetAlarmLayout) {
                (alarmView as SetAlarmLayout).onCloseClickListener = (object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (alarmView is SetAlarmLayout) {
                            (alarmView as SetAlarmLayout).confirmDiscardChanges(dialog)
                        }
                    }
                })
            }
            val dialog = builder
                    .setView(alarmView)
                    .create()
            // Stored on the fragment so the discard-confirmation calls reach the dialog that is
            // open.
            this@SceneFragment.dialog = dialog
            return dialog
        }

        // Returns false when the editor isn't a SetAlarmLayout; otherwise the editor's answer
        // decides whether the touch is consumed.
        override fun consumeTouchOutside(event: MotionEvent): Boolean {
            return (alarmView as? SetAlarmLayout)?.confirmDiscardChanges(dialog) ?: false
        }

        override fun consumeBackPress(): Boolean {
            return (alarmView as? SetAlarmLayout)?.confirmDiscardChanges(dialog) ?: false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_sence, container, false)
        scrollView = view.findViewById(R.id.id_fg_scene_scroll_view)
        handler = Handler()
        // Assigned before the request so SceneAdListener.onAdFilled has a container to add the ad
        // view to.
        adContainer = view.findViewById(R.id.ad_content_layout)
        // A new request is made only when the cache does not report the kept request id as loaded;
        // the id it returns is kept for onDestroy.
        if (!AdCache.getInstance().isLoaded(adRequestId)) {
            val appContext = AppContext.getContext()
            val request = AdRequest()
            request.setSource("scene")
                    .addRewardAdapters(appContext)
                    .addInterstitialAdapter(appContext)
                    .addSplashAdapter(appContext)
                    .addPopupAdapter(appContext)
                    .setUnitId("ad7")
            request.listener = SceneAdListener(adFragment = this, unitId = "ad7", prefix = "scene", request = request)
            adRequestId = AdCache.getInstance().request(request)
        }
        // The view is recreated on each return to the tab, so the list is refilled, not added to.
        sceneItems.clear()
        sceneItems.addAll(SceneItems.items.asList())
        adapter = SceneAdapter(context = activity, sceneItemList = sceneItems)
        adapter?.listener = this
        val rv: RecyclerView = view.findViewById(R.id.id_fg_scene_rv)
        val layoutManager = GridLayoutManager(activity, 2)
        layoutManager.isSmoothScrollbarEnabled = true
        layoutManager.isAutoMeasureEnabled = true
        rv.layoutManager = layoutManager
        rv.setHasFixedSize(true)
        rv.isNestedScrollingEnabled = false
        // With an odd item count the last item spans both columns
        val sizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With 5 items, position 4 gets span 2 and the rows hold 2, 2 and one full-width
                // item; with 4 items every span is 1.
                return if (position == sceneItems.size - 1 && sceneItems.size % 2 == 1) {
                    2
                } else {
                    1
                }
            }
        }
        layoutManager.spanSizeLookup = sizeLookup
        rv.adapter = adapter
        presenter = EmptyViewController(activity, this, scrollView)
        alarmController = AlarmController(this, savedInstanceState, presenter, this)
        return view
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Lets the controller write its own state, which onCreateView passes back to the new
        // controller when the view is rebuilt.
        alarmController?.saveInstance(outState)
    }

    var adView: FlowAdView? = null
    var adContainer: ViewGroup? = null
    private var adRequestId: String? = null

    /**
     * Hides and empties the container before closing the ad view, then discards the cached request
     * and clears the id so it is not reused.
     */
    override fun onDestroy() {
        super.onDestroy()
        adContainer?.visibility = View.GONE
        adContainer?.removeAllViews()
        adContainer = null
        adView?.close()
        adView = null
        AdCache.discard(AdCache.getInstance(), adRequestId)
        adRequestId = null
    }

    override fun onItemClick(position: Int) {
        selectedPosition = position
        alarmController?.setSelectedAlarm(null)
        // Scene id 99 opens no dialog; every other id shows the editor through AdDialogFragment.
        if (sceneItems[position].sceneId != 99) {
            AdDialogFragment.showDialog(this, dialogCallback)
        }
    }

    /**
     * INVISIBLE rather than GONE hides the fab while keeping its layout space; hideButtons does
     * the same for both buttons.
     */
    override fun hideFab(fab: ImageView) {
        fab.visibility = View.INVISIBLE
    }

    override fun hideButtons(left: Button, right: Button) {
        left.visibility = View.INVISIBLE
        right.visibility = View.INVISIBLE
    }

    override fun onFabReady(fab: ImageView) {
    }

    override fun onTimeTick(currentTimeMillis: Long) {
        LogHelper.debug(TAG, "$currentTimeMillis")
    }

    /**
     * EventBus delivers this on the main thread; after the base class handles it, the event is
     * passed on to the grid adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        super.onApplyThemeEvent(event)
        adapter?.onApplyThemeEvent(event)
    }

}
