/*
 * Draws a divider drawable at the trailing edge of each attached RecyclerView child and reserves
 * matching space for it. The drawable comes from the theme's listDivider attribute unless
 * setDivider replaces it, and init sets the orientation to vertical. getItemOffsets adds room
 * below each item (or to its right) and onDraw paints into that room, so both rely on the
 * drawable's intrinsic size. showFirstDivider and showLastDivider affect only drawing, not the
 * offsets.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    companion object {
        private const val logTag = "DividerItem"
        private val attrs = intArrayOf(android.R.attr.listDivider)
    }

    /**
     * Null when the theme has no listDivider. Then nothing is drawn and all offsets are zero.
     */
    private var divider: Drawable? = null
    private var orientation: Int = 0
    /**
     * Reused for every child in onDraw instead of allocating a Rect per child per frame.
     */
    private val tempBounds = Rect()

    /**
     * When false, skips the divider of attached child index 0, which need not be adapter position
     * 0 once the list has scrolled.
     */
    @JvmField
    var showFirstDivider = true
    /**
     * When false, skips the divider of the last attached child, not necessarily the last adapter
     * item.
     */
    @JvmField
    var showLastDivider = true

    init {
        val a = context.obtainStyledAttributes(attrs)
        divider = a.getDrawable(0)
        a.recycle()
        orientation = android.widget.LinearLayout.VERTICAL
    }

    fun setDivider(drawable: Drawable) {
        divider = drawable
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null || divider == null) return
        if (orientation == android.widget.LinearLayout.VERTICAL) {
            c.save()
            var left = 0
            val right: Int
            // With clipToPadding, the divider spans between the side paddings and drawing is
            // clipped to the padded area. Otherwise it spans the full width.
            if (parent.clipToPadding) {
                left = parent.paddingLeft
                right = parent.width - parent.paddingRight
                c.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
            } else {
                right = parent.width
            }

            val childCount = parent.childCount
            for (i in 0 until childCount) {
                if (showFirstDivider || i != 0) {
                    if (showLastDivider || i != childCount - 1) {
                        val child = parent.getChildAt(i)
                        parent.getDecoratedBoundsWithMargins(child, tempBounds)
                        // The divider fills the bottom of the child's decorated bounds and follows
                        // translationY during animations. For example, bottom 300, translationY
                        // 4.6 and height 2 give a top of 303 and a bottom of 305.
                        val bottom = tempBounds.bottom + Math.round(child.translationY)
                        val top = bottom - divider!!.intrinsicHeight
                        divider!!.setBounds(left, top, right, bottom)
                        divider!!.draw(c)
                    }
                }
            }
            c.restore()
        } else {
            c.save()
            val top: Int
            var bottom: Int = 0
            if (parent.clipToPadding) {
                top = parent.paddingTop
                bottom = parent.height - parent.paddingBottom
                c.clipRect(parent.paddingLeft, top, parent.width - parent.paddingRight, bottom)
            } else {
                top = 0
                bottom = parent.height
            }

            val childCount = parent.childCount
            for (i in 0 until childCount) {
                if (showFirstDivider || i != 0) {
                    if (showLastDivider || i != childCount - 1) {
                        val child = parent.getChildAt(i)
                        parent.layoutManager!!.getDecoratedBoundsWithMargins(child, tempBounds)
                        // Same placement as the vertical case, but on the right edge, following
                        // translationX.
                        val right = tempBounds.right + Math.round(child.translationX)
                        val left = right - divider!!.intrinsicWidth
                        divider!!.setBounds(left, top, right, bottom)
                        divider!!.draw(c)
                    }
                }
            }
            c.restore()
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0)
            return
        }
        if (orientation == android.widget.LinearLayout.VERTICAL) {
            // Every item gets this offset, first and last included, whatever the show flags say.
            outRect.set(0, 0, 0, divider!!.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider!!.intrinsicWidth, 0)
        }
    }
}
