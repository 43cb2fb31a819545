package io.rong.message;

import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's location message content: its type, which the chat screens tell apart.
 */
@MessageTag("RC:LocationMsg")
@DestructionTag(destructionFlag = DestructionTag.FLAG_COUNT_DOWN_WHEN_VISIBLE)
public class LocationMessage extends MessageContent {
}
