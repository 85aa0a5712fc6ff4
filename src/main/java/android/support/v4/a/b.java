package android.support.v4.a;

import android.app.Activity;

/** The API 23 calls that android.support.v4.a.a hands its requests to. */
class b {
    static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
