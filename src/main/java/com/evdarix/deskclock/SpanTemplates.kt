/*
 * Wraps a piece of text so that each given span, such as a style or a colour, covers all of it.
 */
package com.evdarix.deskclock

import android.text.SpannableString
import android.text.Spanned

object SpanTemplates {

    /** The text with each span set over all of it. */
    fun wrap(text: CharSequence, vararg spans: Any): CharSequence {
        val spannable = SpannableString(text)
        for (span in spans) {
            spannable.setSpan(span, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }
}
