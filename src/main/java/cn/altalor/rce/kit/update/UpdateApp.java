package cn.altalor.rce.kit.update;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.model.AppVersionInfo;

/**
 * Checks whether the enterprise server publishes a newer version of the app than the installed
 * one.
 */
public class UpdateApp {

    private UpdateApp() {
    }

    /**
     * Answers on the main thread, and only when there is a newer version: callback gets it, or,
     * without a callback, a context that is a RemindVersionCallback is told through onChanged.
     * A failed check goes to callback.onFail.
     */
    public static void checkUpdate(final Context context, final Callback<AppVersionInfo> callback) {
        TaskManager.getInstance().getAppVersionInfo(new SimpleResultCallback<AppVersionInfo>() {
            @Override
            public void onSuccessOnUiThread(AppVersionInfo info) {
                if (info.getVersionCode() <= installedVersionCode(context)) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(info);
                } else if (context instanceof RemindVersionCallback) {
                    ((RemindVersionCallback) context).onChanged();
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                } else {
                    super.onFailOnUiThread(errorCode);
                }
            }
        });
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
