package com.android.permissions.compat;

import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * The app's permission callbacks, named as implementers write them; the library's obfuscated
 * callbacks reach them through PermissionsCompatImpl.CallbackForwarder.
 */
public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
