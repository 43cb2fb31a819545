package io.rong.imlib.location.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's notice that a member joined real-time location sharing (stored, not
 * counted as unread).
 */
@MessageTag(value = "RC:RLJoinMsg", flag = MessageTag.ISPERSISTED)
public class RealTimeLocationJoinMessage extends MessageContent {
}
