package io.rong.push;

import android.content.Context;
import android.content.Intent;

import io.rong.common.RLog;

/**
 * Stand-in for the push client: no vendor push service exists here, so the push events the app
 * reports are written to the log.
 */
public class RongPushClient {

    private static final String TAG = "RongPushClient";

    /**
     * Records that the user opened the app from a push notification.
     */
    public static void recordHWNotificationEvent(Intent intent) {
        RLog.d(TAG, "notification opened: " + intent.getData());
    }

    public static void resolveHWPushError(Context context, long errorCode) {
        RLog.e(TAG, "push error " + errorCode + " in " + context.getClass().getSimpleName());
    }
}
