package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.PinMessageInfo;

import java.util.List;

/**
 * Stand-in for the enterprise SDK's pin task: the pins (notices that receivers confirm) of the
 * directory, seen by the signed-in user.
 */
public class PinTask {
    private static final PinTask sInstance = new PinTask();

    /** Which pins a list shows: all, those received, or those sent. */
    public enum PinBoxType {
        ALL,
        INBOX,
        OUTBOX;

        public int getValue() {
            return ordinal();
        }
    }

    public static PinTask getInstance() {
        return sInstance;
    }

    /**
     * The pins sent to the signed-in user that the user has not confirmed yet.
     */
    public void getUnconfirmedPinsFromServer(SimpleResultCallback<PinMessageInfo[]> callback) {
        List<PinMessageInfo> pins = Directory.get().unconfirmedPins(CacheTask.getInstance().getUserId());
        callback.onSuccess(pins.toArray(new PinMessageInfo[0]));
    }

    /**
     * The pins the signed-in user sent or received.
     */
    public void getPins(SimpleResultCallback<PinMessageInfo[]> callback) {
        List<PinMessageInfo> pins = Directory.get().pinsOf(CacheTask.getInstance().getUserId());
        callback.onSuccess(pins.toArray(new PinMessageInfo[0]));
    }

    /**
     * Confirms the given pins for the signed-in user in one go.
     */
    public void pinConfirmOneKey(List<String> pinUids, BooleanResultCallback callback) {
        Directory.get().confirmPins(CacheTask.getInstance().getUserId(), pinUids);
        callback.onSuccess(true);
    }
}
