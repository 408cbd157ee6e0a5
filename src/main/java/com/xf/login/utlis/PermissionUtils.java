/*
 * Asks the user, in one system request, for whichever of the two listed runtime permissions the
 * activity still lacks, on Android 6.0 (API 23) and later.
 */
package com.xf.login.utlis;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /** SDK 用到的运行时权限：设备号（电话状态）、客服图片（存储） */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** 申请尚未授予的权限 */
    public static void checkAndRequestPermissions(Activity activity) {
        // Below API 23, permissions are granted at install time, and checkSelfPermission and
        // requestPermissions are not available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Nothing is requested when every permission is already granted; the answer arrives in the
        // activity's onRequestPermissionsResult with request code 1.
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), 1);
        }
    }
}
