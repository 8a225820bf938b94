/*
 * Lets the user pick an app and shows that app's label and icon in the title row. The package name
 * is stored in additional. Assigning it looks up the label and launcher icon through PackageUtils
 * and the package manager. Tapping the content opens the app picker. Its result assigns
 * additional, which runs those lookups, and then overwrites the title and icon with the name and
 * drawable the picker supplied.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.android.absbase.utils.PackageUtils
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ui.AlarmDialogs

class AlarmSceneLauncherAppSubview : BaseSetAlarmIconTitleSubview, View.OnClickListener {

    constructor(context: Context,
                attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun initViews() {
        super.initViews()
        // The icon stays hidden until an app has been set.
        mTitleIcon?.visibility = View.GONE
        mTvTitle?.setText(R.string.scene_edit_select_app)
        mContentView?.setOnClickListener(this)
    }

    var additional: String = ""
        set(value) {
            field = value
            val pkg = field
            val label = PackageUtils.getAppLabel(context, pkg)
            mTvTitle?.setText(label)
            val info = PackageUtils.getPackageInfo(context, pkg)
            // If no package info is found, the drawable is null. The icon view is still made
            // visible, and setImageDrawable(null) leaves it empty.
            val drawable = info?.applicationInfo?.loadIcon(context.packageManager)
            mTitleIcon?.visibility = View.VISIBLE
            mTitleIcon?.setImageDrawable(drawable)
        }

    override fun onClick(v: View) {
        AlarmDialogs.showAppPicker(context, object : AlarmDialogs.ResultCallback {
            override fun onResult(vararg objects: Any?) {
                // The result is expected as package name, display name and Drawable, in that
                // order. Fewer than three results leave the view unchanged.
                if (objects.size >= 3) {
                    val packageName = objects[0] as String
                    val name = objects[1] as String
                    val icon = objects[2] as Drawable
                    additional = packageName
                    mTvTitle?.setText(name)
                    mTitleIcon?.setImageDrawable(icon)
                    mTitleIcon?.visibility = View.VISIBLE
                }
            }
        })
    }
}
