/*
 * Sets the launcher icon badge through a content-provider call on the launcher's settings
 * authority. The constructor records the package name and its launch activity class. Each
 * updateBadgeCount first checks that the launcher package is installed at a high enough version,
 * then queues the change on a single background thread. The provider call therefore stays off the
 * caller's thread, and updates apply in submission order.
 */
package cn.altalor.rce.kit.badge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import io.rong.common.RLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HuaweiBadgeHandler implements IBadgeHandler {

    private static final String TAG = HuaweiBadgeHandler.class.getSimpleName();

    /**
     * Latched: once set true, later checks never clear it.
     */
    private boolean isSupportedBade = false;
    private String launchClassName;
    private Context context;
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private String packageName;

    HuaweiBadgeHandler(Context context) {
        this.context = context;
        try {
            packageName = context.getPackageName();
            // Throws, and is caught, when the package has no launch intent; launchClassName then
            // stays null and every update is skipped.
            launchClassName = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateBadgeCount(int badgeCount) {
        // The check repeats on every update, so a launcher installed or upgraded after
        // construction is picked up.
        checkIsSupportedByVersion();
        if (!isSupportedBade) return;
        ChangeBadgeRunnable changeBadgeRunnable = new ChangeBadgeRunnable(badgeCount);
        executorService.submit(changeBadgeRunnable);
    }

    private void checkIsSupportedByVersion() {
        if (launchClassName == null) {
            isSupportedBade = false;
            return;
        }
        try {
            // A missing launcher package throws NameNotFoundException, which is caught below and
            // leaves the flag unchanged.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.huawei.android.launcher", 0);

            // Badges are enabled when the launcher version code is at or above 63025.
            if (packageInfo.versionCode >= 63025) {
                isSupportedBade = true;
            }
            RLog.d(TAG, "checkIsSupportedByVersion versionCode " + packageInfo.versionCode + " isSupportedBade: " + isSupportedBade);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries one count to the worker thread; run packs it with the package and launch class into
     * the bundle the provider call receives.
     */
    private class ChangeBadgeRunnable implements Runnable {

        private int count;

        ChangeBadgeRunnable(int count) {
            this.count = count;
        }

        @Override
        public void run() {
            try {
                Bundle extra = new Bundle();
                extra.putString("package", packageName);
                extra.putString("class", launchClassName);
                extra.putInt("badgenumber", count);

                // Failures are printed and dropped, so the caller is never told whether the badge
                // changed.
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
