/*
 * Permission helpers on top of ContextCompat that choose a path by API level. From 23 on, the
 * activity's own request and rationale methods are used. Below 23, grants are fixed at install, so
 * the result is read back from PackageManager and no rationale is offered.
 */
package android.support.v4.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

public class a extends ContextCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * On API 23 and later the activity asks itself. Below 23, only an activity implementing
     * OnRequestPermissionsResultCallback gets a result; any other activity gets no callback at all.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        } else if (activity instanceof OnRequestPermissionsResultCallback) {
            // Posting to the main looper delivers the result asynchronously on the main thread,
            // after requestPermissions has already returned, as a runtime request would.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Parallel to permissions: entry i is PackageManager.PERMISSION_GRANTED or
                    // PERMISSION_DENIED for permissions[i]; an empty array gives an empty result.
                    int[] grantResults = new int[permissions.length];
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    int permissionCount = permissions.length;
                    for (int i = 0; i < permissionCount; i++) {
                        grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                    }
                    ((OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // Below 23 the answer is fixed at false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? activity.shouldShowRequestPermissionRationale(permission) : false;
    }
}
