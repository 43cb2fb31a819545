/*
 * Opens the optional moments screens by building a custom-scheme deep link and resolving it only
 * against this app's package. Both start methods add the watermark feature flag and a user
 * identifier from the cached staff profile. That identifier is the mobile number when it is
 * non-empty, otherwise the staff number. Each start method then reports through the optional
 * callback whether an activity was found. isMounted and getTask probe the task class by name, and
 * isEnabled requires both the feature flag and that class.
 */
package cn.altalor.rce.kit.config;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.altalor.rce.kit.ui.utils.Const;

import java.lang.reflect.Constructor;

public class MomentModule {

    private static final String TAG = "MomentModule";
    private static final String MomentTask = "cn.rongcloud.rce.MomentTask";

    /**
     * Logs and returns null when the class is missing or lacks a public no-argument constructor.
     */
    public static ITask getTask(){
        try {
            Class cls = Class.forName(MomentTask);
            Constructor constructor = cls.getConstructor();
            return (ITask ) constructor.newInstance();
        } catch (Exception e){
            RceLog.e(TAG, "No module.");
            return null;
        }
    }

    /**
     * The caught exception from Class.forName is what yields false.
     */
    public static boolean isMounted(){
        try {
            Class taskClass = Class.forName(MomentTask);
            if (taskClass != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void startPublicMomentActivity(View v, SimpleResultCallback<Boolean> callback) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("rong")
                .authority(v.getContext().getPackageName() + ".rongcloud.moment")
                .appendPath("moment")
                .appendPath("public")
                .appendQueryParameter("is_moment_open_water_mark", String.valueOf(FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)))
                .appendQueryParameter("user_mobile_phone_num", !TextUtils.isEmpty(CacheTask.getInstance().getMyStaffInfo().getMobile())
                ? CacheTask.getInstance().getMyStaffInfo().getMobile() : CacheTask.getInstance().getMyStaffInfo().getStaffNo());
        String url = builder.build().toString();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Resolution is limited to this app's own activities, as for the private link below.
        intent.setPackage(v.getContext().getPackageName());
        // resolveActivity returns null when nothing matches, so the callback reports false and
        // startActivity is never called with an unresolvable intent.
        if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
            v.getContext().startActivity(intent);
            if (callback != null) {
                callback.onSuccess(true);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(false);
            }
            RceLog.d(TAG, "Intent Url, " + url + ", cannot be resolved.");
        }
    }

    /**
     * Builds the same link as the public screen, but with the path private and an extra user-id
     * parameter naming the other party; Uri.Builder percent-encodes that id.
     */
    public static void startPrivateMomentActivity(View v, String interlocutorId, SimpleResultCallback<Boolean> callback) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("rong")
                .authority(v.getContext().getPackageName() + ".rongcloud.moment")
                .appendPath("moment")
                .appendPath("private")
                .appendQueryParameter(Const.USER_ID, interlocutorId)
                .appendQueryParameter("is_moment_open_water_mark", String.valueOf(FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)))
                .appendQueryParameter("user_mobile_phone_num", !TextUtils.isEmpty(CacheTask.getInstance().getMyStaffInfo().getMobile())
                ? CacheTask.getInstance().getMyStaffInfo().getMobile() : CacheTask.getInstance().getMyStaffInfo().getStaffNo());
        String url = builder.build().toString();
        RceLog.d(TAG, "Intent Url is " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Resolution is limited to this app's own activities.
        intent.setPackage(v.getContext().getPackageName());

        if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
            v.getContext().startActivity(intent);
            if (callback != null) {
                callback.onSuccess(true);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(false);
            }
            RceLog.d(TAG, "Intent Url, " + url + ", cannot be resolved.");
        }
    }

    /**
     * The feature flag is checked first; isMounted runs only when the flag is on.
     */
    public static boolean isEnabled() {
        return FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_MOMENT)
                && isMounted();
    }

}
