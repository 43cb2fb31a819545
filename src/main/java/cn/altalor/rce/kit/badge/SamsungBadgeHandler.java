/*
 * Builds the one broadcast this launcher reads: the count plus the package and class of the launch
 * component. LauncherBadgeHandler resolves that component and checks it for null before calling
 * here.
 */
package cn.altalor.rce.kit.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * This launcher reads the count from the badge-count-update broadcast.
 */
public class SamsungBadgeHandler extends LauncherBadgeHandler {

    SamsungBadgeHandler(Context context) {
        super(context);
    }

    @Override
    protected Intent[] buildIntents(ComponentName launcher, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        return new Intent[]{intent};
    }
}
