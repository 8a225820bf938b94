/*
 * Rebuilds the dialog from the Intent extra and routes both buttons to onClick. It finishes with
 * RESULT_CANCELED on the negative button, or with the settings screen's result once that screen
 * returns.
 */
package com.android.permissions.compat

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

/**
 * Shows the AppSettingsDialog of its intent; OK opens this app's settings screen, and the result
 * goes back to the dialog's host when the user returns.
 */
class AppSettingsDialogHolderActivity : Activity(), DialogInterface.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialog = intent.getParcelableExtra<AppSettingsDialog>("extra_app_settings")
        // Without the extra there is nothing to show, so the activity closes at once.
        if (dialog == null) {
            finish()
            return
        }
        // The context is not parcelled, so this activity supplies it before show.
        dialog.context = this
        dialog.show(this, this)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null))
            startActivityForResult(settings, AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE)
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes on the settings screen's result code and data unchanged; the request code is not
        // checked.
        setResult(resultCode, data)
        finish()
    }
}
