package io.rong.notification.shortcutbadger;

import android.content.Context;

import cn.altalor.rce.kit.badge.BadgeHandler;

/**
 * The launcher badge that NotificationModule looks up by this name: it hands the counts on to
 * the app's BadgeHandler, whose vendor handler RceApp chose at start-up.
 */
public class ShortcutBadger {

    public boolean initBadger(Context context) {
        BadgeHandler.init(context);
        return true;
    }

    public boolean applyCount(Context context, int badgeCount) {
        BadgeHandler.getInstance().updateBadgeCount(badgeCount);
        return true;
    }

    /**
     * Clears the badge, as on sign-out.
     */
    public boolean removeCount(Context context) {
        return applyCount(context, 0);
    }

    public void applyPushCount(Context context) {
        BadgeHandler.getInstance().updatePushMessageCount();
    }
}
