package cn.altalor.rce.kit.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * This launcher takes two broadcasts: one for the notification count of the launch component
 * and one for the shortcut of the package.
 */
public class HtcBadgeHandler extends LauncherBadgeHandler {

    HtcBadgeHandler(Context context) {
        super(context);
    }

    @Override
    protected Intent[] buildIntents(ComponentName launcher, int count) {
        Intent notification = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        notification.putExtra("com.htc.launcher.extra.COMPONENT", launcher.flattenToShortString());
        notification.putExtra("com.htc.launcher.extra.COUNT", count);

        Intent shortcut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        shortcut.putExtra("packagename", launcher.getPackageName());
        shortcut.putExtra("count", count);
        return new Intent[]{notification, shortcut};
    }
}
