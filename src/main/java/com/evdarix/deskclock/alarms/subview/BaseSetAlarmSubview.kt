/*
 * Builds the shared frame for alarm-setting rows. The constructor inflates a common layout into
 * this RelativeLayout and caches its icon, content container, list stub and dividing line.
 * Subclasses fill the content container by overriding initViews, and the visibility setters act on
 * the cached views.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.evdarix.deskclock.R

open class BaseSetAlarmSubview : RelativeLayout {
    protected var mIcon: ImageView? = null

    protected var mContentView: LinearLayout? = null

    protected var mListContent: ViewStub? = null

    protected var mDividingLine: View? = null

    var checkModify = false

    /**
     * Does nothing if the layout had no dividing line. Visibility takes View.VISIBLE, INVISIBLE or
     * GONE.
     */
    fun setDividingLineVisibility(visibility: Int) {
        if (mDividingLine != null) {
            mDividingLine!!.visibility = visibility
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        initViews()
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own constructor body.
     * Overrides should call this first, because it attaches the layout that their lookups depend
     * on.
     */
    protected open fun initViews() {
        View.inflate(getContext(), R.layout.layout_setalarm_base, this)
        mIcon = findViewById<View>(R.id.setalarm_icon) as ImageView?
        mContentView = findViewById<View>(R.id.setalarm_content) as LinearLayout?
        mListContent = findViewById<View>(R.id.setalarm_list_content) as ViewStub?
        mDividingLine = findViewById(R.id.setalarm_dividing_line)
    }

    fun setIconVisibility(visible: Int) {
        if (mIcon != null) {
            mIcon!!.visibility = visible
        }
    }

}
