package com.android.permissions.compat;

import java.util.List;

/**
 * Re-declares the two library callbacks so implementers need only this package's type.
 */
public interface PermissionCallbacks extends pub.devrel.easypermissions.k.M {
    @Override
    void M(int requestCode, List<String> perms);

    @Override
    void k(int requestCode, List<String> perms);
}
