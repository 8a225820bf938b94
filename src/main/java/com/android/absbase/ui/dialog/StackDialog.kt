package com.android.absbase.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * A dialog that waits its turn: shown while another StackDialog is showing, it is queued and
 * shown when that one is dismissed, higher priority first. Subclasses set their content view
 * and look up its views in [init], which runs while the dialog is constructed, so their own
 * init blocks can use those views.
 */
open class StackDialog(context: Context) : Dialog(context) {

    var priority = DEFAULT_PRIORITY
    lateinit var mRootView: View
    lateinit var mTitle: TextView
    lateinit var mContent: TextView

    init {
        init(context)
    }

    open fun init(context: Context) {
    }

    fun resetPriority() {
        priority = DEFAULT_PRIORITY
    }

    fun setTitleText(text: CharSequence?) {
        mTitle.text = text
    }

    fun setContentText(text: CharSequence?) {
        mContent.text = text
    }

    override fun show() {
        val current = showing
        if (current != null && current !== this && current.isShowing) {
            if (!queue.contains(this)) {
                queue.add(this)
                queue.sortByDescending { it.priority }
            }
            return
        }
        showing = this
        super.show()
    }

    override fun dismiss() {
        super.dismiss()
        queue.remove(this)
        if (showing === this) {
            showing = null
            if (queue.isNotEmpty()) queue.removeAt(0).show()
        }
    }

    companion object {
        const val DEFAULT_PRIORITY = 0
        private var showing: StackDialog? = null
        private val queue = ArrayList<StackDialog>()
    }
}
