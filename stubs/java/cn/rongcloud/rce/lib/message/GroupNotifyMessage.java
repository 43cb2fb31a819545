package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's group notification: a change of the group itself (action such
 * as "rename" or "dismiss", done by the operator, with the new value).
 */
@MessageTag(value = "RCE:GrpNtf", flag = MessageTag.ISPERSISTED)
public class GroupNotifyMessage extends MessageContent {
    private String action;
    private String operatorId;
    private String data;

    public static GroupNotifyMessage obtain(String action, String operatorId, String data) {
        GroupNotifyMessage message = new GroupNotifyMessage();
        message.action = action;
        message.operatorId = operatorId;
        message.data = data;
        return message;
    }

    public String getAction() {
        return action;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getData() {
        return data;
    }

    @Override
    public byte[] encode() {
        return encodeJson("action", action, "operatorId", operatorId, "data", data);
    }
}
