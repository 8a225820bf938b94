/*
 * Shows a month grid of days above a list of the alarms that occur on the selected day, and marks
 * the grid days that have alarms. Alarms arrive from a cursor loader: onLoadFinished wraps each
 * row in a holder and stores the result in alarmItems. updateDayMarkers then rebuilds the adapter
 * list, filtered to the selected day with one ad row added, and sets flags on dayCells before each
 * week view redraws. calendarState holds the selected date, and refreshHeaders rebuilds the grid
 * and titles from it, so a date change calls refreshHeaders before updateDayMarkers. Collapsing
 * the app bar fades the week rows and, once fully collapsed, swaps the grid for a single review
 * week.
 */
package com.evdarix.deskclock.calendar

import android.app.Dialog
import android.app.LoaderManager
import android.content.Loader
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.support.design.widget.AppBarLayout
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.android.absbase.utils.DeviceInfo
import com.evdarix.deskclock.AdapterBase
import com.evdarix.deskclock.AlarmItemAnimator
import com.evdarix.deskclock.ClockThemeUtils
import com.evdarix.deskclock.LogUtils
import com.evdarix.deskclock.R
import com.evdarix.deskclock.TabFragment
import com.evdarix.deskclock.ad.AdBarItem
import com.evdarix.deskclock.ad.AdConstants
import com.evdarix.deskclock.ad.AdFlow
import com.evdarix.deskclock.ad.AdItem
import com.evdarix.deskclock.ad.FlowAdViewHolder
import com.evdarix.deskclock.alarms.AlarmController
import com.evdarix.deskclock.alarms.AlarmListener
import com.evdarix.deskclock.alarms.AlarmSceneFactory
import com.evdarix.deskclock.alarms.EmptyViewController
import com.evdarix.deskclock.alarms.FabHost
import com.evdarix.deskclock.alarms.SetAlarmLayout
import com.evdarix.deskclock.alarms.items.AlarmItem
import com.evdarix.deskclock.alarms.items.AlarmItemHolder
import com.evdarix.deskclock.alarms.items.CollapsedAlarmViewHolder
import com.evdarix.deskclock.alarms.items.ExpandedAlarmViewHolder
import com.evdarix.deskclock.alarms.items.SceneAlarmItemHolder
import com.evdarix.deskclock.alarms.items.SceneAlarmViewHolder
import com.evdarix.deskclock.data.CalendarDate
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.provider.AlarmInstance
import com.evdarix.deskclock.ui.AdDialogFragment
import com.evdarix.deskclock.ui.AlarmDialogs
import com.evdarix.deskclock.ui.DividerItemDecoration
import com.evdarix.deskclock.uidata.UiDataModel
import com.evdarix.deskclock.widget.toast.ToastUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Acts as the loader callback for the alarms cursor, the host of the shared add button and the
 * callback target for alarm edits and pending scrolls.
 */
class CalendarFragment : TabFragment(UiDataModel.Tab.CALENDAR),
    LoaderManager.LoaderCallbacks<Cursor>, FabHost, AlarmListener.Callback {
    
    private var layoutManager: LinearLayoutManager? = null
    private var alarmsRecyclerView: RecyclerView? = null
    /**
     * Holds mixed wrappers: collapsed, expanded and scene alarm rows plus the ad bar, each bound
     * by the factory registered for its layout.
     */
    private var adapter: AdapterBase<AdapterBase.ItemWrapper<*>>? = null
    private var alarmPresenter: AlarmController? = null
    private var fabController: EmptyViewController? = null
    private var mainContainer: ViewGroup? = null
    private var alarmEditView: View? = null
    private var alarmEditDialog: Dialog? = null

    private var cursorLoader: Loader<*>? = null
    private var headerItems: List<AdItem>? = null
    /**
     * -1 means no scroll is pending; a set id is consumed by the next adapter update that is
     * actually applied.
     */
    private var pendingScrollId = -1L

    /**
     * Stays null until the first load finishes; until then updateDayMarkers gives the adapter an
     * empty list and sets no day flags.
     */
    private var alarmItems: ArrayList<AlarmItem>? = null
    /**
     * Elapsed-realtime stamp of the last adapter update that was applied; updates carrying an
     * older stamp are dropped.
     */
    private var lastUpdateTime: Long = 0

    private var monthView: CalendarMonth? = null
    private var dayTitle: TextView? = null
    private var monthTitle: TextView? = null
    /**
     * Selected date; its calendar decides the month grid, the month title and which alarms the
     * list shows.
     */
    private var calendarState: CalendarDate = CalendarDate()
    /**
     * Flattened cells of the current grid. These are the same objects handed to monthView, so flag
     * changes appear once the week views call refreshDays.
     */
    private var dayCells: ArrayList<CalendarDate.DayCell> = ArrayList()

    /**
     * Id of the one expanded alarm row, or -1 when none is expanded; it is saved and restored
     * across instance state.
     */
    private var expandedId = -1L
    private val expandedIdKey: String = "expandedId"
    private var rootView: View? = null
    private var hairlineDrawable: ColorDrawable? = null
    private var appBarLayout: AppBarLayout? = null
    private var weekTitle: CalendarWeek? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts or reconnects to the loader with id 0, with this fragment receiving its
        // callbacks.
        cursorLoader = loaderManager.initLoader(0, null, this)
        // The list's ad row is the first item of the calendar's ad flow, whose rule puts it second.
        headerItems = AdFlow("calendar", AdConstants.unitIdFormat).items
        if (savedInstanceState != null) {
            // The restored id is applied in updateAdapter, once an item with that id is present in
            // the list.
            expandedId = savedInstanceState.getLong(expandedIdKey, -1L)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView : View = inflater.inflate(R.layout.calendar_fragment, container, false)
        val context = activity
        this.rootView = rootView
        monthView = rootView.findViewById<CalendarMonth>(R.id.calendar_month)
        // Tapping the already selected cell (pre equals cur) opens the editor for that day.
        // Tapping another cell moves the selection and refilters. If both are null they compare
        // equal, and the editor opens for today.
        monthView?.onDayClickListener = object : DayClickListener {
            override fun onDayClick(pre: CalendarDate.DayCell?, cur: CalendarDate.DayCell?) {
                if (pre == cur) {
                    showAlarmEditor(cur?.timeInMillis)
                } else {
                    cur?.let {
                        // Only the calendar time moves; the grid is not rebuilt, so refreshHeaders
                        // is not called here.
                        calendarState.calendar.timeInMillis = it.timeInMillis
                        updateDayMarkers()
                    }
                }
            }
        }
        weekTitle = rootView.findViewById(R.id.week_title)
        dayTitle = rootView.findViewById(R.id.day_title)
        monthTitle = rootView.findViewById(R.id.month_title)
        monthTitle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openDatePicker()
            }
        })
        dayTitle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // After the refresh, refreshHeaders rebuilds the grid and month title, so that
                // updateDayMarkers flags the new cells and filters against the new date.
                calendarState.refresh()
                refreshHeaders()
                updateDayMarkers()
            }
        })
        val header = rootView.findViewById<View>(R.id.title_layout) as AppBarLayout
        appBarLayout = header
        header.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
                // The offset runs from 0 down to minus the total scroll range as the bar
                // collapses, so abs is the collapsed distance in pixels.
                val totalScrollRange = appBarLayout!!.totalScrollRange
                val abs = Math.abs(i)

                if (monthView == null || monthView!!.selectedWeek == null) {
                    return
                }
                // This is how far the collapse has passed the top of the selected week row. For
                // example, abs 300 and top 240 give 60; negative values are clamped to 0.
                var offset = abs - monthView!!.selectedWeek!!.top

                if (offset >= 0) {
                    monthView!!.selectedWeek?.offest = offset
                } else {
                    monthView!!.selectedWeek!!.offest = 0
                }

                // The tag holds the selected week's row index. Rows at or above it stay opaque,
                // and rows below it fade as the bar collapses.
                val activePos = monthView!!.selectedWeek!!.tag as Int
                val row = monthView!!.row
                for (p in 0..(row - 1)) {
                    val weekContainer = monthView!!.weekContainer
                    val weekView = weekContainer?.getChildAt(p) as CalendarWeek
                    if (p <= activePos) {
                        weekView.alpha = 1f
                        weekView.visibility = View.VISIBLE
                    } else {
                        // Fade is the collapsed distance over the row's top. For example, abs 100
                        // and top 400 give about 0.25, so the row is drawn at about 0.75.
                        var alpha = (abs + 0.01f)/weekView.top
                        if (alpha > 1f) {
                            alpha = 1f
                        }
                        weekView.alpha = 1f - alpha
                    }
                }
                // When fully collapsed, the whole grid is hidden and reviewWeek shows a copy of
                // the selected week's days. Any smaller collapse restores the grid.
                if (totalScrollRange == abs) {
                    monthView?.reviewWeek?.days = monthView!!.selectedWeek?.days
                    monthView?.weekContainer?.visibility = View.INVISIBLE
                    monthView?.reviewWeek?.visibility = View.VISIBLE
                } else {
                    monthView?.weekContainer?.visibility = View.VISIBLE
                    monthView?.reviewWeek?.visibility = View.GONE
                }
            }
        })
        alarmsRecyclerView = rootView.findViewById<View>(R.id.alarms_recycler_view) as RecyclerView
        layoutManager = object : LinearLayoutManager(activity) {
            override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
                val baseDistance: Int = super.getExtraLayoutSpace(state)
                // If calculating a scroll to a target scroll position, return the size of the view.
                return if (state.hasTargetScrollPosition())
                // Set the extra layout space to ensure the destination view is laid out when a
                // smooth scroller is calculating a path over the items.
                    Math.max(height, baseDistance)
                else
                    baseDistance
            }
        }
        alarmsRecyclerView?.setLayoutManager(layoutManager)
        mainContainer = rootView.findViewById<View>(R.id.main) as ViewGroup
        // Given the main container so it can show snackbars and the empty view inside it; the
        // presenter receives it too.
        fabController = EmptyViewController(activity, this, mainContainer)

        (rootView.findViewById<View>(R.id.alarms_empty_view) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, ClockThemeUtils.getDrawable(activity, R.drawable.ic_noalarms) as Drawable, null, null)

        // Receives the saved bundle so its state written by saveInstance in onSaveInstanceState
        // can be restored.
        alarmPresenter = AlarmController(this, savedInstanceState, fabController, this)
        adapter = AdapterBase()
        // Stable ids are what findItemById and findViewHolderForItemId rely on in the change
        // listener below.
        adapter?.setHasStableIds()
        adapter?.registerViewType(CollapsedAlarmViewHolder.Factory(inflater), null, R.layout.alarm_time_collapsed)
        adapter?.registerViewType(ExpandedAlarmViewHolder.Factory(activity), null, R.layout.alarm_time_expanded)
        adapter?.registerViewType(FlowAdViewHolder.FlowAdViewHolderFactory(activity), null, R.layout.ad_item_bar)
        adapter?.registerViewType(SceneAlarmViewHolder.Factory(inflater), null, R.layout.alarm_time_scene)
        // Keeps at most one row expanded. Expanding a new row collapses the previously tracked one
        // and scrolls to the new one, and collapsing the tracked row clears expandedId.
        adapter?.setOnItemChangedListener(object: AdapterBase.OnItemChangedListener {
            override fun onItemChanged(itemWrapper: AdapterBase.ItemWrapper<*>) {
                if ((itemWrapper as AlarmItemHolder).isExpanded()) {
                    if (expandedId != itemWrapper.itemId) {
                        val old = adapter?.findItemById(expandedId) as? AlarmItemHolder
                        old?.collapse()
                        expandedId = itemWrapper.itemId
                        // The holder is null when the row is not currently laid out; in that case
                        // no scroll happens.
                        val holder = alarmsRecyclerView?.findViewHolderForItemId(expandedId)
                        if (holder != null) {
                            scrollToPosition(holder.adapterPosition)
                        }
                    }
                } else {
                    if (expandedId == itemWrapper.itemId) {
                        expandedId = -1L
                    }
                }
            }

            override fun onItemChanged(itemWrapper: AdapterBase.ItemWrapper<*>, payload: Any) {

            }
        })

        val divider = DividerItemDecoration(activity)
        // A ColorDrawable has no intrinsic height of its own, so the override gives the divider
        // its 1dp thickness.
        val dividerHeight = DeviceInfo.dp2px(1f)
        var color = resources.getColor(R.color.hairline)
        hairlineDrawable = object : ColorDrawable(color) {
            override fun getIntrinsicHeight(): Int {
                return dividerHeight
            }
        }
        // mutate keeps later changes to this drawable from reaching other drawables that share its
        // constant state.
        hairlineDrawable!!.mutate()
        divider.setDivider(hairlineDrawable!!)
        alarmsRecyclerView?.addItemDecoration(divider)
        // One object serves as both layout and scroll listener, so the tab's scrolled-to-top state
        // follows both relayouts and scrolls.
        val alarmDecoration = HeaderSyncListener()
        alarmsRecyclerView?.addOnLayoutChangeListener(alarmDecoration)
        alarmsRecyclerView?.addOnScrollListener(alarmDecoration)
        alarmsRecyclerView?.setAdapter(adapter)

        val animator = AlarmItemAnimator()
        animator.initChangeDuration()
        animator.initMoveDuration()
        alarmsRecyclerView?.setItemAnimator(animator)
        // Builds the grid and titles before any alarms have loaded. onApplyThemeEvent(null) then
        // applies the current theme's colors to the new views.
        refreshHeaders()
        onApplyThemeEvent(null)
        return rootView;
    }

    private fun refreshHeaders() {
        // The day title always shows today's day of month, while the month title follows the
        // selected date as a year and two-digit month.
        val calendar = Calendar.getInstance()
        val day = CalendarUtils.getDayOfMonth(calendar)
        dayTitle?.text = day.toString()
        val dateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        monthTitle?.text = dateFormat.format(calendarState.calendar.time)

        // Weekday labels follow the user's configured week order, so the header columns line up
        // with the grid.
        val  lastWeekDays = DataModel.getDataModel().weekdayOrder.calendarDays.map {
            UiDataModel.getUiDataModel().getShortWeekday(it)
        }.toTypedArray()

        weekTitle?.setText(lastWeekDays)
        // The grid is built with as many rows as monthView reports, or 0 if the view is missing.
        val monthGrid = calendarState.getMonthGrid((monthView?.row ?: 0))
        val dayCellList = ArrayList<CalendarDate.DayCell>()
        // Flattens the rows, in order, into the list that updateDayMarkers walks.
        monthGrid.map {
            it.map(dayCellList::add)
        }
        dayCells = dayCellList
        monthView?.setMonth(monthGrid)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        alarmPresenter?.saveInstance(outState)
        // Written after the presenter's state so both can be restored in onCreate and
        // onCreateView.
        outState.putLong(expandedIdKey, expandedId)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        super.onApplyThemeEvent(event)
        val themeResolver = ThemeRegistry.getCurrentResolver()

        // Each value is null when no resolver exists; the matching setter below is then skipped,
        // so the view keeps its previous color.
        val dateTextColor: Int? = themeResolver?.let { themeResolver.getColor(it.themeData.calendarTitleDateTextColor) }
        val daytextColor: Int? = themeResolver?.let { themeResolver.getColor(it.themeData.calendarTitleDayTextColor) }
        val weekTextColor: Int? = themeResolver?.let { themeResolver.getColor(it.themeData.calendarTitleWeekTextColor) }
        val weekBgColor: Int? = themeResolver?.let { themeResolver.getColor(it.themeData.calendarTitleWeekBgColor) }
        val bgColor: Int? = themeResolver?.let { themeResolver.getColor(it.themeData.calendarMonthBgColor) }
        val leftIcon = themeResolver?.let { themeResolver.getDrawable(it.themeData.calendarIconLeft) }
        val rightIcon = themeResolver?.let { themeResolver.getDrawable(it.themeData.calendarIconRight) }

        // Unlike the colors, the icons and the today background are applied even when null, which
        // clears them.
        monthTitle?.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, rightIcon, null)
        if (dateTextColor != null) {
            monthTitle?.setTextColor(dateTextColor)
        }
        if (daytextColor != null) {
            dayTitle?.setTextColor(daytextColor)
        }
        if (bgColor != null) {
            monthView?.setBackground(ColorDrawable(bgColor))
            var monthTitleLayout = rootView?.findViewById<View>(R.id.month_title_layout)
            monthTitleLayout?.setBackground(ColorDrawable(bgColor))
        }
        if (weekBgColor != null) {
            weekTitle?.setBackground(ColorDrawable(weekBgColor))
        }

        if (weekTextColor != null) {
            weekTitle?.setTextColor(weekTextColor)
        }

        monthView?.onApplyThemeEvent(event)

        dayTitle?.setBackground(themeResolver?.let { themeResolver.getDrawable(it.themeData.calendarIconToday) })
        adapter?.onApplyThemeEvent(event)
        // Rebinds every row so the rows already shown pick up the new theme.
        adapter?.notifyDataSetChanged()
    }

    override fun configureFab(fab: ImageView) {
        fab.visibility = View.VISIBLE
        // The !! makes a missing resolver throw here rather than fall through to the default icon.
        val themeResolver = ThemeRegistry.getCurrentResolver()!!
        val drawable = themeResolver.getDrawable(themeResolver.themeData.mainBottomIconAdd)
        // Without a themed add icon, the built-in white add icon is used.
        if (drawable != null) {
            fab.setImageDrawable(drawable)
        } else {
            fab.setImageResource(R.drawable.ic_add_white_24dp)
        }
        fab.contentDescription = fab.resources.getString(R.string.button_alarms)
    }

    override fun hideButtons(leftButton: Button, rightButton: Button) {
        leftButton.visibility = View.INVISIBLE
        rightButton.visibility = View.INVISIBLE
    }

    override fun onFabClick(view: ImageView) {
        fabController?.hideSnackbar()
        // The add button opens the editor for today.
        showAlarmEditor(null)
    }

    /**
     * Whether dayMillis is given or null, the editor opens preset to 9:00 on the chosen day. The
     * editor runs inside an AdDialogFragment, and Done hands the alarm to the presenter.
     */
    private fun showAlarmEditor(dayMillis: Long?) {
        alarmPresenter?.setSelectedAlarm(null)
        // The is-check also covers null, which falls back to the current time.
        val cal: Calendar = if (dayMillis is Long) {
            CalendarUtils.getCalendarAt(dayMillis)
        } else {
            Calendar.getInstance()
        }
        CalendarUtils.setHour(cal, 9);
        CalendarUtils.setMinute(cal, 0);
        AdDialogFragment.showDialog(this, object : AdDialogFragment.DialogCallback {
            override fun getAdUnitId(): String {
                return "ad8"
            }

            override fun getDialogKey(): String = "dialog"

            override fun createDialog(dlg: AdDialogFragment): Dialog {
                val builder = AlertDialog.Builder(activity)
                // The dialog is kept in alarmEditDialog so that the close button, an outside touch and the
                // back key can all go through requestClose. Those handlers consume the event only
                // when requestClose returns true.
                alarmEditView = AlarmSceneFactory.createLayout(activity, 1, cal, object : AlarmSceneFactory.AlarmActionListener {
                    override fun onDelete(alarm: Alarm) {
                    }

                    override fun onDone(alarm: Alarm) {
                        // The presenter saves the alarm before the dialog is dismissed.
                        alarmPresenter?.saveAlarm(alarm)
                        dlg.dismiss()
                    }
                })
                (alarmEditView as? SetAlarmLayout)?.onCloseClickListener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        (alarmEditView as? SetAlarmLayout)?.requestClose(alarmEditDialog)
                    }
                }
                // Stored so the close button and the outside-touch and back handlers can pass the
                // same dialog to requestClose.
                alarmEditDialog = builder.setView(alarmEditView).create()
                return alarmEditDialog!!
            }

            override fun setupDialog(dialog: Dialog) {
                AdDialogFragment.DialogCallback.WindowStyler.applyStyle(dialog)
            }

            override fun consumeTouchOutside(event: MotionEvent): Boolean {
                return (alarmEditView as? SetAlarmLayout)?.requestClose(alarmEditDialog) == true
            }

            override fun consumeBackPress(): Boolean {
                return (alarmEditView as? SetAlarmLayout)?.requestClose(alarmEditDialog) == true
            }
        })
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // The loader delivers the alarms cursor to onLoadFinished.
        return Alarm.getAlarmsCursorLoader(activity)
    }

    override fun onLoaderReset(cursorLoader: Loader<Cursor>) {

    }

    /**
     * Each cursor row becomes an Alarm, and its instance columns are read from the same row when
     * it has one. sceneType 0 gives a plain holder; any other value gives a scene holder that also
     * receives the current wall-clock time.
     */
    override fun onLoadFinished(cursorLoader: Loader<Cursor>, data: Cursor) {
        val items = ArrayList<AlarmItem>(data.count)
        // With an empty cursor the loop body never runs, and alarmItems becomes an empty list.
        data.moveToFirst()
        while (!data.isAfterLast) {
            val alarm = Alarm(data);
            var instances: AlarmInstance? = null
            if (alarm.hasInstance()) {
                instances = AlarmInstance(data, true)
            }
            items.add( if (alarm.sceneType == 0) {
                AlarmItemHolder(alarm, instances, alarmPresenter);
            } else {
                val now = System.currentTimeMillis()
                SceneAlarmItemHolder(alarm, now, instances, alarmPresenter);
            })
            data.moveToNext();
        }
        alarmItems = items
        updateDayMarkers()
    }

    /**
     * Updates the list first, stamped with elapsed realtime, and then sets the day flags. If
     * nothing has loaded yet, it returns after the list update.
     */
    private fun updateDayMarkers() {
        updateAdapter(alarmItems, SystemClock.elapsedRealtime())
        val items = alarmItems ?: return
        // With no alarms at all, the app bar expands so that the whole grid is visible.
        if (items.isEmpty()) {
            appBarLayout?.setExpanded(true)
        }

        // Both flags are reset for every cell and then set from the alarms. A cell is marked if
        // any alarm occurs that day, and highlighted only if an enabled alarm occurs. For example,
        // a day with only a disabled alarm is marked but not highlighted.
        for (calendarDay in dayCells) {
            val timeMills = calendarDay.timeInMillis
            val calendar = CalendarUtils.getCalendarAt(timeMills)
            val weekDay = CalendarUtils.getDayOfWeek(calendar)
            calendarDay.isMarked = false
            calendarDay.isHighlighted = false
            for (item in  items) {
                val alarm = item.alarm
                if (alarm.occursOn(timeMills)) {
                    if (!calendarDay.isHighlighted && alarm.enabled) {
                        calendarDay.isHighlighted = true
                    }
                    if (!calendarDay.isMarked) {
                        calendarDay.isMarked = true
                    }
                }
            }
        }
        // After the flags change, each week row and the review week redraw from the same cells.
        monthView?.apply {
            val row = this.row
            for (dayPos in (0..(row - 1))) {
                val weekContainer = this.weekContainer
                var weekView = weekContainer?.getChildAt(dayPos)
                (weekView as CalendarWeek).refreshDays()
            }
            this.reviewWeek?.refreshDays()
        }
    }

    /**
     * Rebuilds the list only when the stamp is not older than the last applied one. It retries
     * itself while animations run or layout is being computed, and the retried call keeps its
     * original stamp.
     */
    private fun updateAdapter(data: List<AlarmItem>?, timestamp: Long) {
        if (timestamp < lastUpdateTime) {
            // Ignore this update if the loader delivered it out of order.
            LogUtils.d("Ignoring adapter update: %d < %d", timestamp, lastUpdateTime)
        } else if (alarmsRecyclerView?.itemAnimator?.isRunning() == true) {
            // Defer adapter updates if currently animating.
            alarmsRecyclerView?.itemAnimator?.isRunning(object: RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
                override fun onAnimationsFinished() {
                    updateAdapter(data, timestamp)
                }
            })
        } else if (alarmsRecyclerView?.isComputingLayout == true) {
            // Defer adapter updates if currently computing layout.
            alarmsRecyclerView?.post(object: Runnable {
                override fun run() {
                    updateAdapter(data, timestamp)
                }
            })
        } else {
            // From here on the update counts as applied, so later calls with an older stamp are
            // dropped.
            lastUpdateTime = timestamp

            // isEmpty stays true only when there are no alarms at all. If alarms exist but none
            // fall on the selected day, the list holds just the ad row when one exists.
            var isEmpty = true

            val items = ArrayList<AdapterBase.ItemWrapper<*>>()
            if (data?.isNotEmpty() == true) {
                isEmpty = false
                data.forEach {
                    // Only alarms that occur on the selected day are listed.
                    if (it.alarm.occursOn(calendarState.calendar.timeInMillis)) {
                        items.add(it)
                    }
                }
                var adItems = headerItems
                // The ad row goes at index 1 when at least one alarm is listed, otherwise it is
                // the only item. For example, alarms a0, a1 and a2 give a0, ad, a1, a2.
                if (adItems != null && adItems!!.size > 0) {
                    val adBarItem = AdBarItem(adItems!!.get(0))
                    if (items.size > 0) {
                        items.add(1, adBarItem)
                    } else {
                        items.add(adBarItem)
                    }
                }
            }
            adapter?.setItems(items)
            if (isEmpty) setTabScrolledToTop(true)

            // Re-expands the restored or tracked row and selects its alarm. Nothing happens unless
            // the found item is an AlarmItemHolder.
            if (expandedId != -1L) {
                val item  = adapter?.findItemById(expandedId)
                if (item is AlarmItemHolder) {
                    alarmPresenter?.setSelectedAlarm(item.alarm)
                    item.expand()
                }
            }
            // The pending id is used once and then cleared, even when it is not found and only the
            // snackbar appears.
            if (pendingScrollId != -1L) {
                scrollToItemId(pendingScrollId)
                pendingScrollId = -1L
            }
        }
    }

    /**
     * Finds the adapter position by a linear scan over stable ids. A match expands the row and
     * scrolls to it; no match, which includes an alarm filtered out by the selected day, shows the
     * deleted-alarm snackbar.
     */
    private fun scrollToItemId(id: Long) {
        var position = -1
        val itemCount = if (adapter != null) adapter!!.itemCount else 0
        for (index in 0 until itemCount) {
            val value = adapter?.getItemId(index)
            if (value == id) {
                position = index
                break
            }
        }
        if (position >= 0) {
            val item  = adapter?.findItemById(id)
            if (item is AlarmItemHolder) {
                item.expand()
            }
            scrollToPosition(position)
        } else {
            mainContainer?.let { ToastUtils.show(Snackbar.make(it, R.string.missed_alarm_has_been_deleted, Snackbar.LENGTH_LONG)) }
        }
    }

    override fun setPendingScrollId(id: Long) {
        pendingScrollId = id
    }

    fun scrollToPosition(position: Int) {
        // Puts the row at the top of the list with zero offset.
        layoutManager?.scrollToPositionWithOffset(position, 0)
    }

    override fun onAlarmEdited(hour: Int, minute: Int, label: String, weekdays: Weekdays) {
        // Edits from the alarm views are forwarded to the presenter, which applies them to its
        // selected alarm.
        alarmPresenter?.updateAlarm(hour, minute, label, weekdays)
    }

    /**
     * m is 1-based and converted to Calendar's 0-based month, so m 3 gives MONTH 2. The grid is
     * then rebuilt, followed by the markers and the list.
     */
    private fun setSelectedDate(y: Int, m: Int, d: Int) {
        calendarState.run {
            this.calendar.set(Calendar.YEAR, y)
            this.calendar.set(Calendar.MONTH, m - 1)
            this.calendar.set(Calendar.DAY_OF_MONTH, d)
        }
        refreshHeaders()
        updateDayMarkers()
    }

    private fun openDatePicker() {
        // The picker works on a clone, so calendarState changes only when a result comes back.
        val cal = calendarState.calendar.clone() as Calendar
        val day = calendarState.dayOfMonth
        CalendarUtils.setDayOfMonth(cal, day)

        AlarmDialogs.showDaySelector(activity, cal, object: AlarmDialogs.ResultCallback {
            override fun onResult(vararg data: Any?) {
                // Only a Calendar result is applied. The +1 on the month is undone by
                // setSelectedDate.
                data[0].let {
                    if (it is Calendar) {
                        val y = CalendarUtils.getYear(it)
                        val m = CalendarUtils.getMonth(it) + 1
                        val d = CalendarUtils.getDayOfMonth(it)
                        setSelectedDate(y, m, d)
                    }
                }
            }

        })
    }
    
    /** Reports to the tab whether the alarm list is scrolled to its top. */
    private inner class HeaderSyncListener : RecyclerView.OnScrollListener(), View.OnLayoutChangeListener {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Recomputed after every scroll so the tab header follows the list position.
            setTabScrolledToTop(ClockThemeUtils.isScrolledToTop(alarmsRecyclerView))
        }

        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Also recomputed after relayouts, such as item changes, which move content without a
            // scroll event.
            setTabScrolledToTop(ClockThemeUtils.isScrolledToTop(alarmsRecyclerView))
        }
    }
}
