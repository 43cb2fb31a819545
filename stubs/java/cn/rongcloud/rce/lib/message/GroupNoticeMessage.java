package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's group notice (the group's announcement text), sent to every
 * member and asking for read receipts.
 */
@MessageTag("RCE:GrpNotice")
public class GroupNoticeMessage extends MessageContent {
    private String content;

    public static GroupNoticeMessage obtain(String content) {
        GroupNoticeMessage message = new GroupNoticeMessage();
        message.content = content;
        return message;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        return encodeJson("content", content);
    }
}
