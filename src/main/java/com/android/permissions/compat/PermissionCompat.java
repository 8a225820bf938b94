/*
 * Contract for runtime permission handling: checks, requests with a rationale, a rationale dialog,
 * handling request results with a PermissionCallbacks, opening app settings, and rationale or
 * permanent-denial queries. Hosts arrive as Object, leaving the accepted types to the
 * implementation.
 */
package com.android.permissions.compat;

import android.content.Context;
import android.content.DialogInterface;

public interface PermissionCompat {

    boolean hasPermissions(Context context, String...perms);

    boolean hasPermissions(Object any, String...perms);

    void requestPermissions(Object any, String rationale, final String...perms);

    void showRationaleDialog(Object any, String title, String rationale,
            String positiveButton, String negativeButton,
            DialogInterface.OnClickListener positiveDialog,
            DialogInterface.OnClickListener negativeDialog);

    void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallbacks callbacks);

    void openAppSettings(Object any);

    boolean shouldShowRationale(Object any, String... perms);

    boolean isPermanentlyDenied(Object any, String... perms);
}
