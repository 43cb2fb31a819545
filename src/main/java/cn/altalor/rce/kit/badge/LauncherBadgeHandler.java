package cn.altalor.rce.kit.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Base for launchers that take the badge count as broadcasts naming the app's launch activity.
 * Without a launch activity every update is skipped.
 */
abstract class LauncherBadgeHandler implements IBadgeHandler {

    protected final Context context;
    private ComponentName launcher;

    LauncherBadgeHandler(Context context) {
        this.context = context;
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launcher = launchIntent.getComponent();
        }
    }

    @Override
    public void updateBadgeCount(int badgeCount) {
        if (launcher == null) return;
        for (Intent intent : buildIntents(launcher, badgeCount)) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * The broadcasts that set the badge of launcher's icon to count.
     */
    protected abstract Intent[] buildIntents(ComponentName launcher, int count);
}
