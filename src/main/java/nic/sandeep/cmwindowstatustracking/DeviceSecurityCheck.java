package nic.sandeep.cmwindowstatustracking;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted or runs a test-signed build, where the app will not run.
 */
public class DeviceSecurityCheck {
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    public static boolean isCompromised() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
