// Stand-in for EasyPermissions (pub.devrel.easypermissions), which Maven Central does not serve.
// Hands on to support-compat's ContextCompat / ActivityCompat;
// a request whose reason may be shown first shows the rationale in a plain AlertDialog.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class EasyPermissions {

    /** Request code of the permission requests made without one. */
    public static final int REQUEST_CODE = 0x3f;

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When a reason may be shown for any of perms, the rationale comes first;
     * its OK makes the request, its cancel reports perms denied to the host.
     */
    public static void requestPermissions(Activity host, String rationale, String... perms) {
        // The request code is always REQUEST_CODE here, and permissions the app already holds are
        // asked of the system again. EasyPermissions instead takes the code from the caller, and
        // when every permission is already held it reports them granted to the host without
        // asking.
        request(host, perm -> ActivityCompat.shouldShowRequestPermissionRationale(host, perm), rationale, perms,
                () -> ActivityCompat.requestPermissions(host, perms, REQUEST_CODE), host::onRequestPermissionsResult);
    }

    public static void requestPermissions(Fragment host, String rationale, String... perms) {
        if (Build.VERSION.SDK_INT >= 23) {
            request(host.getActivity(), host::shouldShowRequestPermissionRationale, rationale, perms, () -> host.requestPermissions(perms, REQUEST_CODE),
                    host::onRequestPermissionsResult);
        }
    }

    public static void requestPermissions(android.support.v4.app.Fragment host, String rationale, String... perms) {
        request(host.getActivity(), host::shouldShowRequestPermissionRationale, rationale, perms, () -> host.requestPermissions(perms, REQUEST_CODE),
                host::onRequestPermissionsResult);
    }

    private static void request(Context context, Predicate<String> mayShowReason, String rationale, String[] perms, Runnable ask,
                                ActivityCompat.OnRequestPermissionsResultCallback host) {
        if (Arrays.stream(perms).noneMatch(mayShowReason)) {
            ask.run();
            return;
        }
        int[] denied = new int[perms.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        new AlertDialog.Builder(context)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ask.run())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> host.onRequestPermissionsResult(REQUEST_CODE, perms, denied))
                .show();
    }

    /** True when some of perms is denied with "don't ask again", no rationale to show. */
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
                return true;
            }
        }
        return false;
    }

    public static boolean somePermissionPermanentlyDenied(Fragment host, List<String> perms) {
        for (String perm : perms) {
            if (Build.VERSION.SDK_INT >= 23 && !host.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    public static boolean somePermissionPermanentlyDenied(android.support.v4.app.Fragment host, List<String> perms) {
        for (String perm : perms) {
            if (!host.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /** Granted and denied lists go to each receiver's callbacks. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Only PermissionCallbacks receivers hear of the result here. Methods annotated with
        // AfterPermissionGranted are never run, even when every permission is granted, unlike
        // EasyPermissions, which runs them for the matching request code.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}
