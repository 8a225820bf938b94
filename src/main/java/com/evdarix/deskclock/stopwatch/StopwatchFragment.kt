package com.evdarix.deskclock.stopwatch

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.TabFragment
import com.evdarix.deskclock.events.Analytics
import com.evdarix.deskclock.uidata.UiDataModel
import java.util.Locale

/**
 * The stopwatch page: the fab starts and pauses it, the left button resets it while paused, and
 * the page shows the elapsed time.
 */
class StopwatchFragment : TabFragment(UiDataModel.Tab.STOPWATCH) {

    private var timeView: TextView? = null

    /** Elapsed time of the finished runs, plus the current run from startTime while running. */
    private var accumulated = 0L
    private var startTime = 0L
    var isRunning = false
        private set

    private val ticker = object : Runnable {
        override fun run() {
            updateTime()
            if (isRunning) {
                timeView?.postDelayed(this, 10L)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_stopwatch, container, false)
        timeView = view.findViewById(R.id.stopwatch_time)
        updateTime()
        if (isRunning) {
            timeView!!.post(ticker)
        }
        return view
    }

    override fun onDestroyView() {
        timeView?.removeCallbacks(ticker)
        timeView = null
        super.onDestroyView()
    }

    /** Elapsed time in ms. */
    fun getElapsed(): Long =
            accumulated + if (isRunning) SystemClock.elapsedRealtime() - startTime else 0L

    override fun onFabClick(fab: ImageView) {
        if (isRunning) {
            accumulated = getElapsed()
            isRunning = false
            timeView?.removeCallbacks(ticker)
            Analytics.logStopwatchEvent(R.string.action_pause, 0)
        } else {
            startTime = SystemClock.elapsedRealtime()
            isRunning = true
            timeView?.post(ticker)
            Analytics.logStopwatchEvent(R.string.action_start, 0)
        }
        updateTime()
        animationCallback?.applyAnimationFlags(9)
    }

    override fun onLeftButtonClick(left: Button) {
        if (!isRunning) {
            accumulated = 0L
            updateTime()
            animationCallback?.applyAnimationFlags(9)
        }
    }

    override fun onUpdateFab(fab: ImageView) {
        fab.visibility = View.VISIBLE
        fab.setImageResource(if (isRunning) R.drawable.ic_fab_pause else R.drawable.ic_fab_start)
        fab.contentDescription = fab.resources.getString(
                if (isRunning) R.string.timer_pause else R.string.timer_start)
    }

    override fun onUpdateFabButtons(left: Button, right: Button) {
        left.visibility = if (!isRunning && accumulated > 0L) View.VISIBLE else View.INVISIBLE
        left.isClickable = true
        left.setText(R.string.timer_reset)
        right.visibility = View.INVISIBLE
    }

    private fun updateTime() {
        timeView?.text = format(getElapsed())
    }

    companion object {
        /** "mm:ss.cc", with hours in front once there are any. */
        @JvmStatic
        fun format(ms: Long): String {
            val hours = ms / 3600000L
            val minutes = ms / 60000L % 60
            val seconds = ms / 1000L % 60
            val hundredths = ms / 10L % 100
            return if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d.%02d", hours, minutes, seconds, hundredths)
            } else {
                String.format(Locale.US, "%02d:%02d.%02d", minutes, seconds, hundredths)
            }
        }
    }
}
