package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's group member change notification (members added or removed).
 */
@MessageTag(value = "RCE:GrpMemChg", flag = MessageTag.ISPERSISTED)
public class GroupMemberChangedNotifyMessage extends MessageContent {
}
