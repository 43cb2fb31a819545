package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's notice that replaces a recalled message: who recalled it, when, and
 * the recalled message's object name (stored, not counted as unread).
 */
@MessageTag(value = "RC:RecallNtfMsg", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {

    private final String operatorId;
    private final long recallTime;
    private final String originalObjectName;

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
    }

    @Override
    public byte[] encode() {
        return encodeJson("operatorId", operatorId, "recallTime", recallTime, "originalObjectName", originalObjectName);
    }
}
