package cn.rongcloud.rce.lib.log;

import android.util.Log;

/**
 * Stand-in for the enterprise SDK's logger: writes to the system log under an "Rce." tag.
 */
public class RceLog {
    private static final String PREFIX = "Rce.";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
