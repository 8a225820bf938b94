/*
 * Carries the dialog's texts, mode and request code as a Parcelable, so they can travel inside an
 * Intent. The context and host stay in plain fields that are never written to the parcel. A
 * Builder made from an activity or fragment fills the texts, sets the fixed request code and
 * attaches its context and host. After unparcelling, the receiver must set context again before
 * show, or checkNotNull fails. Any text left null or empty is replaced at show time by the string
 * resource or the platform OK/Cancel label.
 */
package com.android.permissions.compat

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.evdarix.deskclock.R

/**
 * The rationale / "open app settings" dialog. It travels to AppSettingsDialogHolderActivity as an
 * Intent extra; empty texts fall back to the defaults.
 */
class AppSettingsDialog private constructor(
    val title: String?,
    val rationale: String?,
    val positiveButtonText: String?,
    val negativeButtonText: String?,
    val dialogMode: Int,
    val requestCode: Int
) : Parcelable {

    /**
     * Not parcelled, so it is null on an instance made by CREATOR until the receiver assigns it.
     */
    var context: Context? = null
    var activityOrFragment: Any? = null

    /**
     * Shows the dialog with the given button listeners.
     */
    fun show(positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?): AlertDialog {
        val context = checkNotNull(context)
        // Not cancelable, so back or a tap outside cannot dismiss it; the user must press a
        // button, which reaches the listeners.
        return AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(textOr(title, context.getString(R.string.permission_settings_title)))
            .setMessage(textOr(rationale, context.getString(R.string.permission_settings_rationale)))
            .setPositiveButton(textOr(positiveButtonText, context.getString(android.R.string.ok)), positiveListener)
            .setNegativeButton(textOr(negativeButtonText, context.getString(android.R.string.cancel)), negativeListener)
            .show()
    }

    /**
     * Null and empty both count as missing: a Builder's default "" title shows the
     * permission_settings_title string instead.
     */
    private fun textOr(text: String?, default: String) = if (TextUtils.isEmpty(text)) default else text

    /**
     * The write order must match the read order in CREATOR exactly, since a parcel has no field
     * names: four strings, then mode, then request code.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(rationale)
        dest.writeString(positiveButtonText)
        dest.writeString(negativeButtonText)
        dest.writeInt(dialogMode)
        dest.writeInt(requestCode)
    }

    override fun describeContents() = 0

    class Builder private constructor(private val host: Any, private val context: Context) {
        constructor(activity: Activity) : this(activity, activity)
        constructor(fragment: Fragment) : this(fragment, fragment.activity)
        constructor(fragment: android.support.v4.app.Fragment) : this(fragment, fragment.requireContext())

        var title: String = ""
        var rationale: String = ""
        var positiveButtonText: String = ""
        var negativeButtonText: String = ""
        var dialogMode: Int = 1

        fun build(): AppSettingsDialog {
            val dialog = AppSettingsDialog(title, rationale, positiveButtonText, negativeButtonText,
                dialogMode, DEFAULT_SETTINGS_REQ_CODE)
            dialog.context = context
            dialog.activityOrFragment = host
            return dialog
        }
    }

    companion object {
        const val DEFAULT_SETTINGS_REQ_CODE = 16061

        @JvmField
        val CREATOR = object : Parcelable.Creator<AppSettingsDialog> {
            override fun createFromParcel(source: Parcel) = AppSettingsDialog(source.readString(),
                source.readString(), source.readString(), source.readString(), source.readInt(), source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<AppSettingsDialog>(size)
        }
    }
}
