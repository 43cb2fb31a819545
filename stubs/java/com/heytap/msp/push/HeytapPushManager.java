package com.heytap.msp.push;

import android.content.Context;
import android.content.Intent;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the phone-maker push service client: push is supported when the device has a
 * service answering the push action; registering gives this app on this device a stable
 * registration id (made from app key, secret and package), which getRegister hands to the
 * registered callback again.
 */
public class HeytapPushManager {
    private static final String PUSH_SERVICE_ACTION = "com.heytap.msp.push.RECEIVE";

    private static ICallBackResultService sCallback;
    private static String sRegisterId;

    public static boolean isSupportPush(Context context) {
        return !context.getPackageManager().queryIntentServices(new Intent(PUSH_SERVICE_ACTION), 0).isEmpty();
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sCallback = callback;
        String seed = appKey + ":" + appSecret + ":" + context.getPackageName();
        sRegisterId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        callback.onRegister(0, sRegisterId);
    }

    /**
     * Reports the registration id again, when there is one.
     */
    public static void getRegister() {
        if (sCallback != null) {
            sCallback.onRegister(0, sRegisterId);
        }
    }
}
