package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's group notice (the group's announcement text), sent to every
 * member and asking for read receipts.
 */
@MessageTag("RCE:GrpNotice")
public class GroupNoticeMessage extends MessageContent {
}
