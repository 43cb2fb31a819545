package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's notice that replaces a recalled message (stored, not counted as
 * unread).
 */
@MessageTag(value = "RC:RecallNtfMsg", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {
}
