/*
 * Keeps an app-icon unread badge in step with a count stored in private shared preferences. init
 * must run first: it opens the preferences and picks a device-specific IBadgeHandler from the
 * build manufacturer string, leaving it null when none matches. updateBadgeCount forwards the
 * count to that handler and then stores it. updatePushMessageCount reads the stored count, adds
 * one and routes the result through updateBadgeCount. All state is static, so every caller of
 * getInstance shares it.
 */
package cn.altalor.rce.kit.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import io.rong.common.RLog;

public class BadgeHandler implements IBadgeHandler {
    public static final String TOTAL_UNREAD_COUNT = "total_unread_count";
    public static final String UNREAD_COUNT = "unread_count";
    private static final String TAG = BadgeHandler.class.getSimpleName();

    /**
     * Set by init; while it is null, updateBadgeCount and updatePushMessageCount skip storage
     * entirely.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences sp;
    private static IBadgeHandler badgeHandler;

    private BadgeHandler() {

    }

    /**
     * The holder class defers building the instance until getInstance first touches it, relying on
     * JVM class initialization for one-time creation.
     */
    private static class SingletonHolder {
        static BadgeHandler INSTANCE = new BadgeHandler();
    }

    public static BadgeHandler getInstance() {
        return BadgeHandler.SingletonHolder.INSTANCE;
    }

    public static void init(Context context) {
        sp = context.getSharedPreferences(TOTAL_UNREAD_COUNT, Context.MODE_PRIVATE);
        editor = sp.edit();
        RLog.d(TAG, "Build.MANUFACTURER: " + Build.MANUFACTURER);
        // Matching ignores case; an unmatched manufacturer leaves badgeHandler null, so only the
        // stored count changes.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            badgeHandler = new HuaweiBadgeHandler(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            badgeHandler = new VivoBadgeHandler(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            badgeHandler = new SamsungBadgeHandler(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
            badgeHandler = new HtcBadgeHandler(context);
        }
    }

    @Override
    public void updateBadgeCount(int badgeCount) {

        if (badgeHandler != null) {
            RLog.d(TAG, "updateBadgeCount " + badgeCount);
            badgeHandler.updateBadgeCount(badgeCount);
        }
        if (editor != null) {
            editor.putInt(UNREAD_COUNT, badgeCount);
            editor.commit();
        }
    }

    /**
     * Example: a stored 4 becomes 5, which is written and then pushed to the badge; with nothing
     * stored, the default 0 gives 1.
     */
    public void updatePushMessageCount() {
        if (editor != null) {
            int cacheNumber = sp.getInt(UNREAD_COUNT, 0);
            cacheNumber += 1;
            editor.putInt(UNREAD_COUNT, cacheNumber);
            editor.commit();
            updateBadgeCount(cacheNumber);
        }
    }
}
