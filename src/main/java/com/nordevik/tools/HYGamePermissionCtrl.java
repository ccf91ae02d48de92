/*
 * Asks once for write-external-storage permission and reports completion through an
 * HYGamePermissionFinished callback. requestPermission stores the activity and callback and reads
 * a saved flag from the hy_permission_info preferences. checkSavePermission then either calls back
 * at once or starts a system request with code 40, whose outcome must be forwarded to
 * onRequestPermissionsResult. The flag is saved as true after the first pass, so later launches
 * skip the request whether or not it was granted.
 */
package com.nordevik.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.nordevik.interfaces.HYGamePermissionFinished;

public class HYGamePermissionCtrl {
    public static HYGamePermissionCtrl model;

    private SharedPreferences sp_permission;
    private String sp_file_name = "hy_permission_info";
    private Activity activity;
    /**
     * Reloaded from preferences on each requestPermission; true means an earlier run already went
     * through the check.
     */
    private Boolean permission_requested_before = false;
    private HYGamePermissionFinished permissionFinished;
    private String[] save_permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static HYGamePermissionCtrl instance() {
        if (model == null) {
            model = new HYGamePermissionCtrl();
        }
        return model;
    }

    public void requestPermission(Activity a, HYGamePermissionFinished callback) {
        activity = a;
        permissionFinished = callback;
        if (sp_permission == null)
            sp_permission = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);

        permission_requested_before = getPermissionStatus(a);

        checkSavePermission();
    }

    private void checkSavePermission() {
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;

        Log.d("kxd","hygame targetSdkVersion = " + targetSdkVersion + ", permission_requested_before = " + permission_requested_before);

        // Once the flag is set, the callback fires right away, even if the permission was denied
        // earlier.
        if (permission_requested_before) {
            permissionFinished.onPermissionFinished();
        } else {
            // A runtime permission dialog is used only when the app targets API 23 or higher and
            // the device also runs API 23 or higher; otherwise the callback fires directly.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d("kxd","hygame checkPermission   3");

                    if (ContextCompat.checkSelfPermission(activity, save_permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                        // The callback is not fired yet here; it waits for
                        // onRequestPermissionsResult with request code 40.
                        ActivityCompat.requestPermissions(activity, save_permissions, 40);
                    } else {
                        permissionFinished.onPermissionFinished();
                    }

                } else {
                    Log.d("kxd","hygame checkPermission   2");
                    permissionFinished.onPermissionFinished();
                }
            } else {
                Log.d("kxd","hygame checkPermission   1");
                permissionFinished.onPermissionFinished();
            }
            // Saved as soon as a check has run, even while the system dialog is still open, so a
            // later call never asks again.
            savePermissionStatus(activity,true);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("kxd","hygame requestCode = " + requestCode + ", permissions.num = " + permissions.length + ", grantResults.num = " + grantResults.length);

        // 无论授权与否，都回调告知权限请求已完成
        if (requestCode == 40) {
            // Results with other request codes are ignored, so only the request started in
            // checkSavePermission reaches the callback; requestPermission must have set
            // permissionFinished beforehand.
            permissionFinished.onPermissionFinished();
        }
    }

    private void savePermissionStatus(Activity activity, boolean permission_requested) {
        if (sp_permission == null)
            sp_permission = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);

        // commit writes synchronously, so the flag is on disk before the method returns.
        sp_permission.edit().putBoolean("permission_requested", permission_requested).commit();
    }

    private boolean getPermissionStatus(Activity a) {
        if (sp_permission == null)
            sp_permission = a.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);

        return sp_permission.getBoolean("permission_requested", false);
    }
}
