package cn.altalor.rce.kit.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * This launcher reads the count from one broadcast naming the package and launch class.
 */
public class VivoBadgeHandler extends LauncherBadgeHandler {

    VivoBadgeHandler(Context context) {
        super(context);
    }

    @Override
    protected Intent[] buildIntents(ComponentName launcher, int count) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", launcher.getPackageName());
        intent.putExtra("className", launcher.getClassName());
        intent.putExtra("notificationNum", count);
        // Newer launchers only take it when background receivers are included.
        intent.addFlags(0x01000000);
        return new Intent[]{intent};
    }
}
