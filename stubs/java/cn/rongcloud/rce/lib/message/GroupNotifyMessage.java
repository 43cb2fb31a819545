package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's group notification: a change of the group itself.
 */
@MessageTag(value = "RCE:GrpNtf", flag = MessageTag.ISPERSISTED)
public class GroupNotifyMessage extends MessageContent {
}
