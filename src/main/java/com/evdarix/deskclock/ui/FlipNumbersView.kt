package com.evdarix.deskclock.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A two-digit number on flip cards (the bedside clock's hours and minutes). A digit that changes
 * flips over to its new value.
 */
class FlipNumbersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val digits = Array(2) {
        TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 96f)
            setTextColor(Color.WHITE)
            setBackgroundColor(0x33FFFFFF)
            val margin = (4 * resources.displayMetrics.density).toInt()
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(margin, 0, margin, 0) }
        }
    }

    init {
        orientation = HORIZONTAL
        digits.forEach { addView(it) }
    }

    /** Shows [number] with two digits (7 as "07"). */
    fun setNumber(number: Int) {
        val text = String.format("%02d", number)
        for (i in digits.indices) {
            val digit = digits[i]
            val value = text[text.length - digits.size + i].toString()
            if (digit.text.toString() == value) continue
            val flip = digit.text.isNotEmpty()
            digit.text = value
            if (flip) {
                digit.rotationX = -90f
                digit.animate().rotationX(0f).setDuration(FLIP_DURATION).start()
            }
        }
    }

    companion object {
        private const val FLIP_DURATION = 300L
    }
}
