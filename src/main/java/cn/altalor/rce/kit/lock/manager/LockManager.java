package cn.altalor.rce.kit.lock.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app lock state in shared preferences, so it survives a restart. State 1 means
 * unlocked.
 */
public class LockManager {

    private static final String PREFS = "rce_lock";
    private static final String LOCK_STATE = "lock_state";
    private static final LockManager INSTANCE = new LockManager();

    private SharedPreferences preferences;

    private LockManager() {
    }

    public static LockManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before setLockState; until then a state change is not stored.
     */
    public void init(Context context) {
        preferences = prefs(context);
    }

    public void setLockState(int state) {
        if (preferences != null) {
            preferences.edit().putInt(LOCK_STATE, state).apply();
        }
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
