package com.evdarix.deskclock.bedside

import android.content.Context
import android.support.v4.view.GestureDetectorCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.RelativeLayout

/**
 * A view that's aware of touch gestures, and notifies the attached [FullscreenClockListener]
 * any time a recognized touch action occurs.
 */
class GestureDetectorView : RelativeLayout {

    /**
     * Created in both constructors, so it is non-null by the time any touch reaches onTouchEvent.
     */
    private var gestureDetector: GestureDetectorCompat? = null
    private var fullscreenListener: FullscreenClockListener? = null
    private var scrolling: Boolean = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupGestures(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupGestures(context)
    }

    private fun setupGestures(context: Context) {
        gestureDetector = GestureDetectorCompat(context, object : GestureDetector.OnGestureListener {

            // Returning true claims the gesture. If this returned false, the detector would not
            // report the later scroll or double-tap events of the same touch.
            override fun onDown(e: MotionEvent): Boolean {
                setScrolling(false)
                // The listener is only looked up here; no callback is made on touch down
                getFullscreenListener()
                return true
            }

            override fun onShowPress(e: MotionEvent) {
                //no-op
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                //no-op
                return true
            }

            // distanceY is the distance since the previous onScroll call, not since e1. Horizontal
            // movement is ignored.
            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float,
                                  distanceY: Float): Boolean {
                getFullscreenListener()?.onScrolled(e1, e2, distanceY)
                setScrolling(true)
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                //no-op
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float,
                                 velocityY: Float): Boolean {
                //no-op
                return true
            }
        })

        gestureDetector!!.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                //no-op
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                //no-op
                return true
            }

            // This is called for each event of the second tap (down, moves, up). Filtering on
            // ACTION_UP gives one callback per double tap, on release.
            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_UP) {
                    getFullscreenListener()?.onDoubleTapRelease()
                }
                return true
            }
        })
    }

    /**
     * onTouchEnded runs before the detector sees the event, so on a double-tap release it fires
     * before onDoubleTapRelease.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (fullscreenListener != null) {
                    fullscreenListener?.onTouchEnded()
                }
            }
        }

        return gestureDetector?.onTouchEvent(event)!!
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Replaces any earlier listener. Until one is set, every callback is skipped.
     */
    fun setFullscreenclockListener(listener: FullscreenClockListener) {
        fullscreenListener = listener
    }

    private fun getFullscreenListener(): FullscreenClockListener? {
        return fullscreenListener
    }

    private fun setScrolling(scrolling: Boolean) {
        this.scrolling = scrolling
    }

    /**
     * An interface that defines actions related to the bedside clock.
     */
    interface FullscreenClockListener {

        /**
         * The user has scrolled across the screen.
         * @param e1 Where the scroll started
         * @param e2 Where the scroll ended
         * @param distanceY How much the user scrolled.
         */
        fun onScrolled(e1: MotionEvent, e2: MotionEvent, distanceY: Float)

        /**
         * The user has lifted their finger off the screen, or the touch was cancelled.
         */
        fun onTouchEnded()

        /**
         * The user has lifted their finger off the screen after double tapping.
         */
        fun onDoubleTapRelease()
    }

    companion object {
        private val TAG = GestureDetectorView::class.java.simpleName
    }
}
