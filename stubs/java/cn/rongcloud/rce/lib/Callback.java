package cn.rongcloud.rce.lib;

/**
 * Stand-in for the enterprise SDK's result callback: called with the result or the error.
 */
public interface Callback<T> {
    void onSuccess(T data);

    void onFail(RceErrorCode errorCode);
}
