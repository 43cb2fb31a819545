package cn.rongcloud.rce.lib;

/**
 * Stand-in for the enterprise SDK's yes/no callback: onTrueOnUiThread runs on the main thread when
 * the operation answered true.
 */
public abstract class BooleanResultCallback extends SimpleResultCallback<Boolean> {

    @Override
    public void onSuccessOnUiThread(Boolean result) {
        if (result) {
            onTrueOnUiThread();
        }
    }

    public abstract void onTrueOnUiThread();
}
