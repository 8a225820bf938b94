package com.evdarix.deskclock.timer

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.NotificationCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.TabFragment
import com.evdarix.deskclock.data.NotificationChannels
import com.evdarix.deskclock.events.Analytics
import com.evdarix.deskclock.uidata.UiDataModel
import java.util.Locale

/**
 * The timer page: pick minutes and seconds, the fab starts and pauses the countdown, the left
 * button resets it while paused. The page shows the time left, and a notification tells when it
 * reaches zero.
 */
class TimerFragment : TabFragment(UiDataModel.Tab.TIMERS) {

    private var setupView: View? = null
    private var minutesPicker: NumberPicker? = null
    private var secondsPicker: NumberPicker? = null
    private var timeView: TextView? = null

    /** The duration set, in ms; 0 while none is set. */
    var duration = 0L
        private set

    /** Time left when last paused or started, and the end time while running. */
    private var remaining = 0L
    private var endTime = 0L
    var isRunning = false
        private set

    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            if (!isRunning) {
                return
            }
            if (getRemaining() <= 0L) {
                onExpired()
            } else {
                updateTime()
                handler.postDelayed(this, 100L)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_timer, container, false)
        setupView = view.findViewById(R.id.timer_setup)
        timeView = view.findViewById(R.id.timer_time)
        minutesPicker = view.findViewById<NumberPicker>(R.id.timer_minutes).apply {
            minValue = 0
            maxValue = 99
        }
        secondsPicker = view.findViewById<NumberPicker>(R.id.timer_seconds).apply {
            minValue = 0
            maxValue = 59
        }
        updateTime()
        return view
    }

    override fun onDestroyView() {
        setupView = null
        minutesPicker = null
        secondsPicker = null
        timeView = null
        super.onDestroyView()
    }

    /** Time left in ms. */
    fun getRemaining(): Long =
            if (isRunning) maxOf(0L, endTime - SystemClock.elapsedRealtime()) else remaining

    override fun onFabClick(fab: ImageView) {
        if (isRunning) {
            remaining = getRemaining()
            isRunning = false
            handler.removeCallbacks(ticker)
            Analytics.logTimerEvent(R.string.action_pause, 0)
        } else {
            if (duration == 0L) {
                val minutes = minutesPicker?.value ?: 0
                val seconds = secondsPicker?.value ?: 0
                duration = (minutes * 60L + seconds) * 1000L
                remaining = duration
            }
            if (remaining > 0L) {
                endTime = SystemClock.elapsedRealtime() + remaining
                isRunning = true
                handler.post(ticker)
                Analytics.logTimerEvent(R.string.action_start, 0)
            } else {
                duration = 0L
            }
        }
        updateTime()
        animationCallback?.applyAnimationFlags(9)
    }

    override fun onLeftButtonClick(left: Button) {
        if (!isRunning) {
            reset()
        }
    }

    override fun onUpdateFab(fab: ImageView) {
        fab.visibility = View.VISIBLE
        fab.setImageResource(if (isRunning) R.drawable.ic_fab_pause else R.drawable.ic_fab_start)
        fab.contentDescription = fab.resources.getString(
                if (isRunning) R.string.timer_pause else R.string.timer_start)
    }

    override fun onUpdateFabButtons(left: Button, right: Button) {
        left.visibility = if (!isRunning && duration > 0L) View.VISIBLE else View.INVISIBLE
        left.isClickable = true
        left.setText(R.string.timer_reset)
        right.visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        handler.removeCallbacks(ticker)
        super.onDestroy()
    }

    private fun reset() {
        duration = 0L
        remaining = 0L
        updateTime()
        animationCallback?.applyAnimationFlags(9)
    }

    /** Zero reached: the notification tells it and the page goes back to picking a duration. */
    private fun onExpired() {
        isRunning = false
        val context = activity?.applicationContext
        if (context != null) {
            val notification = NotificationCompat.Builder(context, NotificationChannels.getChannelId(CHANNEL_TAG))
                    .setSmallIcon(R.drawable.ic_fab_start)
                    .setContentTitle(context.getString(R.string.timer_times_up))
                    .setContentText(format(duration))
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .build()
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .notify(NOTIFICATION_ID, notification)
        }
        reset()
    }

    private fun updateTime() {
        val set = duration > 0L
        setupView?.visibility = if (set) View.GONE else View.VISIBLE
        timeView?.visibility = if (set) View.VISIBLE else View.GONE
        timeView?.text = format(getRemaining())
    }

    companion object {
        private const val CHANNEL_TAG = "Timer"
        private const val NOTIFICATION_ID = 0x7100

        /** "mm:ss" rounded up to the second, with hours in front once there are any. */
        @JvmStatic
        fun format(ms: Long): String {
            val total = (ms + 999L) / 1000L
            val hours = total / 3600L
            val minutes = total / 60L % 60
            val seconds = total % 60
            return if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.US, "%02d:%02d", minutes, seconds)
            }
        }
    }
}
