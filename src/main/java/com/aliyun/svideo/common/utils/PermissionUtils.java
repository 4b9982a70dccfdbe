/*
 * Wraps the support library's runtime-permission check and request.
 */
package com.aliyun.svideo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * 是否已获得全部权限
     */
    public static boolean checkPermissionsGroup(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // The loop stops at the first permission not granted; an empty array returns true.
                return false;
            }
        }
        return true;
    }

    /**
     * The result reaches the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The system shows the prompt only for the permissions that are not yet granted.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
