/*
 * Static factory: create() builds a new PermissionsCompatImpl on each call and exposes it only as
 * PermissionCompat.
 */
package com.android.permissions.compat;

public final class PermissionCompats {
    public static final PermissionCompats INSTANCE = new PermissionCompats();

    private PermissionCompats() {
        super();
    }

    @SuppressWarnings("unused")
    public static PermissionCompat create() {
        return new PermissionsCompatImpl();
    }
}
