/*
 * Turns the device torch on or off and keeps an ongoing notification in step with it. setTorch
 * first tries the camera2 torch on API 23 and above. If that throws or finds no camera, it falls
 * through to the legacy Camera, which is held open with a running preview while the light is on.
 * Every assignment to state runs the custom setter. For the open state it posts the notification
 * and registers a receiver for its close button; for any other value it cancels the notification
 * and unregisters the receiver. toggle reads state to pick the opposite action.
 */
package com.evdarix.deskclock.function

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.view.View
import android.widget.RemoteViews
import com.android.absbase.AppContext
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.NotificationChannels
import com.evdarix.deskclock.widget.toast.ToastHelper

class FlashlightController {

    /**
     * Legacy camera held open while the torch is lit through the old API; it is null when closed
     * or after a failure, so the next call reopens it.
     */
    private var camera: Camera? = null
    /**
     * Cached camera2 service, cleared after switching the torch off so the next call fetches it
     * again.
     */
    private var cameraManager: CameraManager? = null

    /**
     * Compared by equality against the shared values from SwitchStates; a failure value with any
     * other message matches none of them.
     */
    var state: SwitchableState = SwitchStates.getUnknownState()
        /**
         * Runs before the backing field is written, on every assignment, including a repeat of the
         * current value.
         */
        private set(value) {
            if (value == SwitchStates.getOpenState()) {
                val context = AppContext.getContext()
                val packageName = context.packageName
                val remoteViews = RemoteViews(packageName, R.layout.notification_bedside_close_flashlight)
                remoteViews.setTextViewText(R.id.notifi_title, context.resources.getString(R.string.flashlight_on))
                remoteViews.setTextViewText(R.id.notifi_descr, context.resources.getString(R.string.flashlight_on_des))
                remoteViews.setImageViewResource(R.id.notifi_icon_bg, R.drawable.notification_icon_flashlight)
                remoteViews.setViewVisibility(R.id.notifi_icon, View.GONE)
                // The same action string is added to the receiver's filter below, so a tap on the
                // notification button is delivered to NotificationReciver.
                val buttonClickIntent = Intent("alarmclock.alarmclock.alarm.clock_action_notification_close_flashlight")
                // The intent's hash code serves as the request code; FLAG_UPDATE_CURRENT updates
                // the extras of an existing matching PendingIntent instead of creating another.
                val pendingIntent = PendingIntent.getBroadcast(context, buttonClickIntent.hashCode(), buttonClickIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                val channelId = NotificationChannels.getChannelId("NC_DEF")
                val notificationBuilderWithCustomView = NotificationCompat.Builder(context, channelId)
                // Ongoing, so the notification stays while the light is on; the custom layout
                // supplies the title, text, icon and button.
                notificationBuilderWithCustomView
                        .setContent(remoteViews)
                        .setSmallIcon(R.drawable.icon_alarm)
                        .setOngoing(true)

                remoteViews.setOnClickPendingIntent(R.id.notifi_button, pendingIntent)
                val notification = notificationBuilderWithCustomView.build()
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Raise the legacy priority field to its maximum
                try {
                    // The field is set by reflection; any failure is only logged and the
                    // notification is still posted.
                    val field = notification.javaClass.getField("priority")
                    field.setInt(notification, 2)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The same fixed id is used in the else branch, so switching off cancels exactly
                // this notification.
                notificationManager.cancel(100000)
                notificationManager.notify(100000, notification)
                // A fresh receiver is created and registered on each assignment of the open state.
                notificationReceiver = NotificationReciver()
                val filter = IntentFilter()
                filter.addAction("alarmclock.alarmclock.alarm.clock_action_notification_close_flashlight")
                context.registerReceiver(notificationReceiver, filter)
            } else {
                // Any non-open value, whether closed or a failure state, removes the notification.
                val notificationManager = AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(100000)
                if (notificationReceiver != null) {
                    // unregisterReceiver throws if the receiver is not registered; that is
                    // swallowed so the new state is still stored.
                    try {
                        AppContext.getContext().unregisterReceiver(notificationReceiver)
                    } catch (e: Exception) {
                    }

                }
            }
            field = value
        }


    private var notificationReceiver: NotificationReciver? = null


    /**
     * 打开或者关闭闪光灯
     */
    fun setTorch(open: Boolean): Boolean {
        // On the camera2 path no camera has to be opened and no preview is needed. Success returns
        // early; an exception shows a toast and falls through to the legacy path below.
        if (Build.VERSION.SDK_INT >= 23) {
            if (cameraManager == null)
                cameraManager = AppContext.getContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraList = try {
                cameraManager?.cameraIdList
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                null
            }
            // Only the first listed camera id is used; an empty or failed list leaves cameraId
            // null and sends control to the legacy path.
            val cameraId = cameraList?.run {
                if (cameraList.isNotEmpty()) cameraList[0] else null
            }
            if (cameraId != null) {
                try {
                    if (open) {
                        cameraManager!!.setTorchMode(cameraId, true)
                        state = SwitchStates.getOpenState()
                    } else {
                        cameraManager!!.setTorchMode(cameraId, false)
                        cameraManager = null
                        state = SwitchStates.getClosedState()
                    }
                    return true
                } catch (e: Throwable) {
                    e.printStackTrace()
                    ToastHelper.showText(e.message ?: "unknown")
                }
            }
        }
        try {
            if (camera == null) {
                // Camera.open() returns null when there is no back-facing camera, and the check
                // below then returns false without changing state.
                camera = Camera.open()
                camera?.run {
                    // SurfaceTexture exists only from Honeycomb on, so older versions skip setting
                    // a preview target.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        return@run
                    setPreviewTexture(SurfaceTexture(0))
                }
                camera ?: return false
            }
            // Torch mode takes effect by writing the changed parameters back and then starting the
            // preview.
            val parameters = camera!!.parameters
            if (open) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                camera!!.parameters = parameters
                camera!!.startPreview()
                state = SwitchStates.getOpenState()
            } else {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                camera!!.parameters = parameters
                // Switching off also releases the camera, so the next call starts again from
                // Camera.open().
                camera!!.stopPreview()
                camera!!.release()
                camera = null
                state = SwitchStates.getClosedState()
            }
            return true
        } catch (ex: Exception) {
            // Releases whatever camera was opened so a later call starts from scratch; errors
            // during this cleanup are ignored.
            camera?.run {
                try {
                    camera!!.stopPreview()
                    camera!!.release()
                } catch (ignore: Exception) {
                    // ignore
                }
                camera = null
            }
            ToastHelper.showText(ex.message ?: "unknown")
            // The failure state carries the exception message. For example, a message "busy" gives
            // SwitchableState(-1, "busy"), which equals no shared state, so toggle returns false.
            // A null message gives (-1, "unknown"), which equals the unknown state, so toggle
            // tries to open.
            state = SwitchableState(-1, ex.message ?: "unknown")
            return false
        }
    }

    /**
     * Picks the opposite of the current state: open closes, closed or unknown opens, and any other
     * value returns false without touching the camera.
     */
    fun toggle(): Boolean {
        return when (state) {
            SwitchStates.getOpenState() -> setTorch(false)
            SwitchStates.getClosedState() -> setTorch(true)
            SwitchStates.getUnknownState() -> setTorch(true)
            else -> false
        }
    }

    companion object
}
