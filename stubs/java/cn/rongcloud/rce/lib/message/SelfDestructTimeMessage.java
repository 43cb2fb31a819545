package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's self-destruct time command: tells the other side of a secret
 * chat the new destruct time (seconds) and who set it.
 */
@MessageTag(value = "RCE:SecretTime", flag = MessageTag.NONE)
public class SelfDestructTimeMessage extends MessageContent {
    private long selfDestructTime;
    private String operatorId;

    public static SelfDestructTimeMessage obtain(long selfDestructTime, String operatorId) {
        SelfDestructTimeMessage message = new SelfDestructTimeMessage();
        message.selfDestructTime = selfDestructTime;
        message.operatorId = operatorId;
        return message;
    }

    public long getSelfDestructTime() {
        return selfDestructTime;
    }

    @Override
    public byte[] encode() {
        return encodeJson("selfDestructTime", selfDestructTime, "operatorId", operatorId);
    }
}
