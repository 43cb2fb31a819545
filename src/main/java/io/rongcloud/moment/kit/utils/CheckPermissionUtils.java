package io.rongcloud.moment.kit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.altalor.rce.kit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers.
 */
public class CheckPermissionUtils {

    /**
     * True when all permissions are granted already; otherwise asks for the missing ones with
     * the request code and returns false (the answer comes to onRequestPermissionsResult).
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static boolean allPermissionGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The permissions' labels as the system names them, comma separated; the permission's name
     * where the system has no label.
     */
    public static String getNotGrantedPermissionMsg(Context context, List<String> permissions) {
        PackageManager pm = context.getPackageManager();
        List<String> labels = new ArrayList<>();
        for (String permission : permissions) {
            try {
                labels.add(pm.getPermissionInfo(permission, 0).loadLabel(pm).toString());
            } catch (PackageManager.NameNotFoundException e) {
                labels.add(permission);
            }
        }
        return TextUtils.join(", ", labels);
    }

    /**
     * Shows the message with a positive button (to settings) and a negative one (cancel); both
     * report to listener.
     */
    public static void showPermissionAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.rcm_permission_to_settings, listener)
                .setNegativeButton(R.string.rc_moment_cancel, listener)
                .show();
    }
}
