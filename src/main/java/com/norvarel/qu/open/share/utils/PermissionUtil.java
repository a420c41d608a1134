/*
 * Decides whether a share needs storage permission, and wraps the platform's runtime permission
 * check and request.
 */
package com.norvarel.qu.open.share.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {

    /**
     * Every share but plain text through an app's SDK saves images to external storage.
     */
    public static boolean shouldCheckSDPermission(int contentType, boolean isSys) {
        // Only content type 2 sent through an app's SDK (isSys false) skips the check; type 2 with
        // isSys true still needs it.
        return contentType != 2 || isSys;
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // The answer arrives in the activity's onRequestPermissionsResult with this requestCode.
        activity.requestPermissions(new String[]{permission}, requestCode);
    }
}
