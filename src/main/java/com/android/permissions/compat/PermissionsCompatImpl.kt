/*
 * Adapts permission checks, permission requests, rationale dialogs and the app-settings prompt to
 * a host passed as an untyped Any, choosing a branch by runtime type for Activity, framework
 * Fragment or support Fragment. Queries return false for unknown hosts, requestPermissions ignores
 * them, and both dialog methods throw IllegalStateException. Results come back through
 * handlePermissionResult, which wraps the caller's callbacks in CallbackForwarder so that
 * EasyPermissions can report grants and denials. openAppSettings builds the dialog and then starts
 * a holder activity for a result from the dialog's own host, passing the dialog along as an extra.
 */
package com.android.permissions.compat

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.ActivityCompat

class PermissionsCompatImpl : PermissionCompat {
    override fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        return pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, *permissions)
    }

    /**
     * In the Context branch the smart cast selects the Context overload above, so the call does
     * not recurse. A support Fragment goes through requireContext, which throws if the fragment is
     * not attached.
     */
    override fun hasPermissions(any: Any, vararg perms: String): Boolean {
        return when (any) {
            is Context -> hasPermissions(any, *perms)
            is Fragment -> hasPermissions(any.activity, *perms)
            is android.support.v4.app.Fragment -> hasPermissions(any.requireContext(), *perms)
            else -> false
        }
    }

    /**
     * This returns true as soon as any one permission needs a rationale. For example, with CAMERA
     * and RECORD_AUDIO where only RECORD_AUDIO needs one, the result is true. A framework Fragment
     * has no branch here, so it falls to else and gets false.
     */
    override fun shouldShowRationale(target: Any, vararg perms: String): Boolean {
        return when (target) {
            is Activity -> perms.any { ActivityCompat.shouldShowRequestPermissionRationale(target, it) }
            is android.support.v4.app.Fragment -> perms.any { target.shouldShowRequestPermissionRationale(it) }
            else -> false
        }
    }

    /**
     * A target of any other type matches no branch, so no request is made and nothing signals the
     * miss.
     */
    override fun requestPermissions(target: Any, rationale: String, vararg permissions: String) {
        when (target) {
            is Activity -> pub.devrel.easypermissions.EasyPermissions.requestPermissions(target, rationale, *permissions)
            is Fragment -> pub.devrel.easypermissions.EasyPermissions.requestPermissions(target, rationale, *permissions)
            is android.support.v4.app.Fragment -> pub.devrel.easypermissions.EasyPermissions.requestPermissions(target, rationale, *permissions)
        }
    }

    /**
     * The varargs are copied into a list because the EasyPermissions call takes a List rather than
     * an array.
     */
    override fun isPermanentlyDenied(target: Any, vararg permissions: String): Boolean {
        return when (target) {
            is Activity -> pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(target, permissions.toList())
            is Fragment -> pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(target, permissions.toList())
            is android.support.v4.app.Fragment -> pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(target, permissions.toList())
            else -> false
        }
    }

    override fun openAppSettings(target: Any) {
        val builder = when (target) {
            is Activity -> AppSettingsDialog.Builder(target)
            is Fragment -> AppSettingsDialog.Builder(target)
            is android.support.v4.app.Fragment -> AppSettingsDialog.Builder(target)
            else -> throw IllegalStateException("Unknown object: $target")
        }
        val dialog = builder.build()
        // checkNotNull throws IllegalStateException if the built dialog carries no context.
        val context = checkNotNull(dialog.context)
        // The dialog is shown by a holder activity, started for a result from the dialog's host
        val intent = Intent(context, AppSettingsDialogHolderActivity::class.java)
        intent.putExtra("extra_app_settings", dialog)
        // The activity is started from the dialog's host, not from target, so the result reaches
        // that host's onActivityResult under dialog.requestCode. If the host is none of the three
        // types, nothing is started.
        when (val host = dialog.activityOrFragment) {
            is Activity -> host.startActivityForResult(intent, dialog.requestCode)
            is android.support.v4.app.Fragment -> host.startActivityForResult(intent, dialog.requestCode)
            is Fragment -> host.startActivityForResult(intent, dialog.requestCode)
        }
    }

    override fun showRationaleDialog(target: Any, title: String, content: String, positiveText: String, negativeText: String, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?) {
        // All three branches set the same builder fields and differ only in which Builder
        // constructor they call, so any change to the dialog setup must be made in each branch.
        // The listeners are passed to show as given, including null.
        when (target) {
            is Activity -> AppSettingsDialog.Builder(target).also {
                it.title = title
                it.rationale = content
                it.positiveButtonText = positiveText
                it.negativeButtonText = negativeText
                it.dialogMode = 2
            }.build().show(positiveListener, negativeListener)
            is Fragment -> AppSettingsDialog.Builder(target).also {
                it.title = title
                it.rationale = content
                it.positiveButtonText = positiveText
                it.negativeButtonText = negativeText
                it.dialogMode = 2
            }.build().show(positiveListener, negativeListener)
            is android.support.v4.app.Fragment -> AppSettingsDialog.Builder(target).also {
                it.title = title
                it.rationale = content
                it.positiveButtonText = positiveText
                it.negativeButtonText = negativeText
                it.dialogMode = 2
            }.build().show(positiveListener, negativeListener)
            else -> throw IllegalStateException("Unknown object: $target")
        }
    }

    /**
     * The callbacks are wrapped even when null. In that case the forwarder drops every event, and
     * the result is still routed through EasyPermissions.
     */
    override fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, callbacks: PermissionCallbacks?) {
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, CallbackForwarder(callbacks))
    }

    /**
     * Implements the EasyPermissions callback interface by relaying each of its three events
     * unchanged to this module's PermissionCallbacks. It does nothing for an event when callbacks
     * is null.
     */
    class CallbackForwarder(
        private val callbacks: PermissionCallbacks?
    ) : pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
        override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
            callbacks?.onPermissionsGranted(requestCode, perms)
        }

        override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
            callbacks?.onPermissionsDenied(requestCode, perms)
        }

        /**
         * The raw arrays are passed through without any filtering by grant state.
         */
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            callbacks?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
