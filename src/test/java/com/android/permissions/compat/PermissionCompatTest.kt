/*
 * Drives PermissionCompat from a host activity: the request on create, results split into granted
 * and denied callbacks, the difference between a rationale case and a permanent denial, opening
 * app settings through a holder activity and its dialog, and a rationale dialog built from given
 * texts and listeners. Robolectric shadows supply the request record, the rationale flag and the
 * dialogs. Tests feed permission results by calling onRequestPermissionsResult directly, which
 * changes no real grant state.
 */
package com.android.permissions.compat

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PermissionCompatTest {

    /** Asks for the camera on create and hands results back, as the app's screens do. */
    class HostActivity : Activity(), PermissionCallbacks {
        /**
         * Each activity gets its own helper from the factory, and the tests reach it through this
         * field.
         */
        val helper: PermissionCompat = PermissionCompats.create()
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // When the camera is not granted, create asks for it with the "camera" rationale text,
            // which the tests then read back as the last requested permission.
            if (!helper.hasPermissions(this, Manifest.permission.CAMERA)) {
                helper.requestPermissions(this, "camera", Manifest.permission.CAMERA)
            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // The platform result goes to the helper, which sorts the permissions by result and
            // calls onPermissionsGranted or onPermissionsDenied with this activity as the
            // callbacks.
            helper.handlePermissionResult(requestCode, permissions, grantResults, this)
        }

        override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
            granted.addAll(perms)
        }

        override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
            denied.addAll(perms)
        }
    }

    private val camera = arrayOf(Manifest.permission.CAMERA)

    @Test
    fun refusedPermissionReachesOnPermissionsDenied() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))

        // A denied result lands in denied; a later granted result with the same request code lands
        // in granted, so the code is accepted more than once.
        activity.onRequestPermissionsResult(request.requestCode, camera, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(camera.toList(), activity.denied)
        activity.onRequestPermissionsResult(request.requestCode, camera, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(camera.toList(), activity.granted)

        // Results delivered by hand grant nothing; granting through the shadow application is what
        // makes hasPermissions true.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(activity.helper.hasPermissions(activity, Manifest.permission.CAMERA))
    }

    @Test
    fun permanentlyDeniedOpensAppSettings() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // While the platform would show a rationale, the permission is not permanently denied;
        // once it would not, and the permission is still ungranted, isPermanentlyDenied turns
        // true.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        assertTrue(activity.helper.shouldShowRationale(activity, Manifest.permission.CAMERA))
        assertFalse(activity.helper.isPermanentlyDenied(activity, Manifest.permission.CAMERA))
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        assertTrue(activity.helper.isPermanentlyDenied(activity, Manifest.permission.CAMERA))

        // openAppSettings starts the holder activity for a result; the holder shows a dialog whose
        // positive button starts the application-details settings screen, also for a result.
        activity.helper.openAppSettings(activity)
        val holderIntent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, holderIntent.component!!.className)
        val holder = Robolectric.buildActivity(AppSettingsDialogHolderActivity::class.java, holderIntent).setup().get()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(holder).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun rationaleDialogButtonsKeepTheirTextsAndListeners() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val clicked = ArrayList<String>()
        // Title and message are left empty; only the button texts and their listeners are checked.
        activity.helper.showRationaleDialog(activity, "", "", "Allow", "Deny",
            DialogInterface.OnClickListener { _, _ -> clicked.add("positive") },
            DialogInterface.OnClickListener { _, _ -> clicked.add("negative") })
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Allow", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals("Deny", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs anything posted to the main looper by the click, so the listener has been
        // called before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("positive"), clicked)
    }
}
