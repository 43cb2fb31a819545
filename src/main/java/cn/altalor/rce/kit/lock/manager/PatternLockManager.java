package cn.altalor.rce.kit.lock.manager;

import android.content.Context;

/**
 * Stores whether pattern unlocking is allowed and how many wrong patterns were drawn, next to the
 * lock state of LockManager.
 */
public class PatternLockManager {

    private static final String IS_ALLOWED = "pattern_is_allowed";
    private static final String ERROR_COUNT = "pattern_error_count";

    private PatternLockManager() {
    }

    public static void setIsAllowed(Context context, boolean allowed) {
        LockManager.prefs(context).edit().putBoolean(IS_ALLOWED, allowed).apply();
    }

    public static void setErrorCount(Context context, int count) {
        LockManager.prefs(context).edit().putInt(ERROR_COUNT, count).apply();
    }
}
