package com.heytap.msp.push.callback;

/**
 * Stand-in for the phone-maker push service's result callback.
 */
public interface ICallBackResultService {
    /** responseCode 0 means registered; registerID is the device's push registration id. */
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onError(int errorCode, String message);

    void onSetPushTime(int responseCode, String pushTime);
}
