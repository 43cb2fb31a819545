package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;

import java.util.List;

/**
 * Stand-in for the enterprise SDK's group member change notification: members added or removed
 * (action "add" or "remove") by the operator.
 */
@MessageTag(value = "RCE:GrpMemChg", flag = MessageTag.ISPERSISTED)
public class GroupMemberChangedNotifyMessage extends MessageContent {
    private String action;
    private String operatorId;
    private List<String> targetUserIds;

    public static GroupMemberChangedNotifyMessage obtain(String action, String operatorId, List<String> targetUserIds) {
        GroupMemberChangedNotifyMessage message = new GroupMemberChangedNotifyMessage();
        message.action = action;
        message.operatorId = operatorId;
        message.targetUserIds = targetUserIds;
        return message;
    }

    public String getAction() {
        return action;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public List<String> getTargetUserIds() {
        return targetUserIds;
    }

    @Override
    public byte[] encode() {
        return encodeJson("action", action, "operatorId", operatorId, "targetUserIds", new JSONArray(targetUserIds));
    }
}
