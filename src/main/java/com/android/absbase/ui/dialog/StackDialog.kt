/*
 * A Dialog base whose init block calls the overridable init. That block runs inside the superclass
 * constructor of any subclass, before the subclass's own property initializers run. Subclasses
 * must assign mRootView, mTitle and mContent there, or the text setters throw
 * UninitializedPropertyAccessException.
 */
package com.android.absbase.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * The base of the app's stacked dialogs, with a priority among them. Subclasses set their
 * content view and look up its views in [init], which runs while the dialog is constructed, so
 * their own init blocks can use those views.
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

    companion object {
        const val DEFAULT_PRIORITY = 0
    }
}
