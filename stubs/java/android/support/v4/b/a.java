package android.support.v4.b;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's context helper, under its renamed short name: the permission
 * check is handed on to the platform.
 */
public class a {

    /** Answers PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
