package io.rongcloud.moment.lib.net.callback;

import io.rong.common.RLog;

/**
 * Result of a moment service call, delivered on the main thread.
 */
public abstract class MomentUICallback<T> {

    public abstract void onSuccessOnUiThread(T t);

    /**
     * code is the service's answer code, or -1 when no answer arrived or it could not be read.
     * By default the failure is only logged.
     */
    public void onErrorOnUiThread(int code, String msg) {
        RLog.e("MomentUICallback", "moment request failed: " + code + ", " + msg);
    }
}
