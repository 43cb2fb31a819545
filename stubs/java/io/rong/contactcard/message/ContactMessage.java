package io.rong.contactcard.message;

import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the contact card plugin's message content (a shared user's card): its type, which
 * the chat screens tell apart.
 */
@MessageTag("RC:CardMsg")
@DestructionTag(destructionFlag = DestructionTag.FLAG_COUNT_DOWN_WHEN_VISIBLE)
public class ContactMessage extends MessageContent {
}
