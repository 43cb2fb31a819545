package io.rong.imkit.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM UI kit's permission helper: checks granted permissions and tells the user
 * which ones were refused.
 */
public class PermissionCheckUtil {

    public static boolean checkPermissions(Context context, String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists the labels of the permissions whose result is not granted, one a line.
     */
    public static String getNotGrantedPermissionMsg(Context context, String[] permissions, int[] grantResults) {
        List<String> labels = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            String label = permissions[i];
            try {
                PermissionInfo info = pm.getPermissionInfo(permissions[i], 0);
                CharSequence text = info.loadLabel(pm);
                if (text != null) {
                    label = text.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // the permission name is shown as is
            }
            if (!labels.contains(label)) {
                labels.add(label);
            }
        }
        return context.getString(io.rong.imkit.R.string.rc_permission_grant_needed) + "\n" + TextUtils.join("\n", labels);
    }

    public static void showRequestPermissionFailedAlter(Context context, String content) {
        new AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
