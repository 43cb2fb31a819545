package cn.rongcloud.rce.lib;

import android.content.Context;

/**
 * Stand-in for the enterprise SDK's task base: a part that TaskManager initialises once and tells
 * about logout. Subclasses override the hooks they need; the base hooks do nothing.
 */
public abstract class ITask {

    /** Why a cached login was refused and the user has to sign in again. */
    public enum ReLoginType {
        /** The cached cookie no longer matches the account (its password changed). */
        COOKIE_EXPIRED,
        /** The cached user is no longer in the directory. */
        ACCOUNT_REMOVED
    }

    protected void onInit(Context context, TaskDispatcher dispatcher) {
    }

    protected void onLogout() {
    }
}
