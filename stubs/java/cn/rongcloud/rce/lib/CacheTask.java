package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * Stand-in for the enterprise SDK's login cache: the signed-in user's id, session cookie, own
 * staff entry and mobile access right. It is kept in SharedPreferences, so a login survives a
 * restart; the staff entry is read back from the directory.
 */
public class CacheTask {
    private static final String PREFS = "rce_login_cache";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_MOBILE_ACCESS = "mobile_access";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final CacheTask sInstance = new CacheTask();

    private SharedPreferences prefs;
    private String userId;
    private String cookie;
    private boolean mobileAccess;
    private long loginTime;
    private StaffInfo myStaffInfo;

    public static CacheTask getInstance() {
        return sInstance;
    }

    synchronized void init(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        userId = prefs.getString(KEY_USER_ID, null);
        cookie = prefs.getString(KEY_COOKIE, null);
        mobileAccess = prefs.getBoolean(KEY_MOBILE_ACCESS, false);
        loginTime = prefs.getLong(KEY_LOGIN_TIME, 0);
        myStaffInfo = userId == null ? null : Directory.get().findStaff(userId);
    }

    synchronized void saveLogin(String userId, String cookie, boolean mobileAccess, StaffInfo staffInfo) {
        this.userId = userId;
        this.cookie = cookie;
        this.mobileAccess = mobileAccess;
        this.loginTime = System.currentTimeMillis();
        this.myStaffInfo = staffInfo;
        prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_COOKIE, cookie)
                .putBoolean(KEY_MOBILE_ACCESS, mobileAccess).putLong(KEY_LOGIN_TIME, loginTime).commit();
    }

    synchronized void clear() {
        userId = null;
        cookie = null;
        mobileAccess = false;
        loginTime = 0;
        myStaffInfo = null;
        prefs.edit().clear().commit();
    }

    synchronized void setMyStaffInfo(StaffInfo staffInfo) {
        myStaffInfo = staffInfo;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getCookie() {
        return cookie;
    }

    public synchronized StaffInfo getMyStaffInfo() {
        return myStaffInfo;
    }

    /**
     * Whether the signed-in account may see mobile numbers whatever the privacy setting.
     */
    public synchronized boolean getMobileAccess() {
        return mobileAccess;
    }

    synchronized long getLoginTime() {
        return loginTime;
    }
}
