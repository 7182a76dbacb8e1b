package android.support.v4.a;

import android.app.Activity;

/**
 * Stand-in for the support library's activity helper, under its renamed short name: the run-time
 * permission calls are handed on to the platform activity.
 */
public class a {

    /** Whether to show a rationale before asking for the permission. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
