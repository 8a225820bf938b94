/*
 * Shows an alarm's ringtone as a title row and opens RingtonePickerActivity when the row is
 * tapped. The picked title and Uri come back through a listener and are written into the detail
 * text and alert. The new title is then compared with the one captured on the first alert
 * assignment to set checkModify.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ringtone.RingtonePickerActivity

class AlarmSceneRingtoneSubview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSetAlarmTitleSubview(context, attrs, defStyleAttr) {
    /**
     * Passed to RingtonePickerActivity.createIntent each time the row is tapped.
     */
    var alarm: Alarm? = null

    // Title of the ringtone before the first change, used to detect modifications
    private var ringtoneTitle = ""
    private var defaultTitleCaptured = false


    var alert: Uri? = null
        get() = field
        set(value) {
            // Reads alert before field is assigned, so the captured title belongs to the value
            // held before the first assignment. Later assignments only refresh the detail text
            // with the new Uri's title.
            if (!defaultTitleCaptured) {
                ringtoneTitle = DataModel.getDataModel().getRingtoneTitle(alert)
                defaultTitleCaptured = true
            }
            field = value
            mTvDetail?.text = DataModel.getDataModel().getRingtoneTitle(alert)
        }

    override fun initViews() {
        super.initViews()
        mTvTitle?.setText(R.string.scene_edit_app_ringtone)
        mTvDetail?.setText(R.string.scene_item_choose_ringtone)
        mIcon?.setImageResource(R.drawable.t_icon_dialog_ring)
        mContentView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                context.startActivity(RingtonePickerActivity.createIntent(context, alarm, object : RingtonePickerActivity.OnRingtonePickedListener {
                    // params must hold the title at index 0 and the Uri at index 1. A null array
                    // throws, and an entry of another type becomes null through the safe casts.
                    // Assigning alert rewrites the detail text with DataModel's title for the Uri,
                    // so the comparison uses that text, and a null text compares as the string
                    // "null".
                    override fun onRingtonePicked(params: Array<out Any>?) {
                        mTvDetail?.text = params!![0] as? String
                        alert = params!![1] as? Uri

                        val ringtoneTitleUpdated = mTvDetail?.text
                        val hasModified = "$ringtoneTitleUpdated" != ringtoneTitle
                        checkModify = hasModified
                    }
                }))
            }
        })
        setDetailVisibility(View.VISIBLE)
    }


}
