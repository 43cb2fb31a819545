package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.log.RceLog;

/**
 * Stand-in for the enterprise SDK's UI callback: onSuccess/onFail may be called on any thread and
 * hand the result to onSuccessOnUiThread/onFailOnUiThread on the main thread.
 */
public abstract class SimpleResultCallback<T> implements Callback<T> {

    @Override
    public void onSuccess(final T data) {
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread(data);
            }
        });
    }

    @Override
    public void onFail(final RceErrorCode errorCode) {
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onFailOnUiThread(errorCode);
            }
        });
    }

    public abstract void onSuccessOnUiThread(T data);

    /**
     * Logs the error; override to show it.
     */
    public void onFailOnUiThread(RceErrorCode errorCode) {
        RceLog.e("SimpleResultCallback", "request failed: " + errorCode);
    }
}
