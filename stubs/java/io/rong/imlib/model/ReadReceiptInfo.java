package io.rong.imlib.model;

import java.util.HashMap;

/**
 * Stand-in for the IM SDK's group read receipt state of a sent message: whether a receipt was
 * requested, and who responded when (user id to read time).
 */
public class ReadReceiptInfo {

    private boolean isReadReceiptMessage;
    private final HashMap<String, Long> respondUserIdList = new HashMap<>();

    public boolean isReadReceiptMessage() {
        return isReadReceiptMessage;
    }

    public void setIsReadReceiptMessage(boolean isReadReceiptMessage) {
        this.isReadReceiptMessage = isReadReceiptMessage;
    }

    public HashMap<String, Long> getRespondUserIdList() {
        return respondUserIdList;
    }
}
