package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's grey information line shown in a conversation (stored, not counted
 * as unread).
 */
@MessageTag(value = "RC:InfoNtfMsg", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends MessageContent {
}
