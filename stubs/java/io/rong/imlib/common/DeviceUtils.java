package io.rong.imlib.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the IM SDK's device helper: a device id per app key, made once and kept in
 * preferences.
 */
public class DeviceUtils {

    public static synchronized String getDeviceId(Context context, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("device_ids", Context.MODE_PRIVATE);
        String id = prefs.getString(appKey, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(appKey, id).apply();
        }
        return id;
    }
}
