package io.rong.common;

import android.util.Log;

/**
 * Stand-in for the IM SDK's log helper: writes to the system log.
 */
public class RLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
