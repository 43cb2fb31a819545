/*
 * Wraps text; encode omits the content key for null text.
 */
package io.rong.message;

import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's text message content.
 */
@MessageTag("RC:TextMsg")
@DestructionTag(destructionFlag = DestructionTag.FLAG_COUNT_DOWN_WHEN_VISIBLE)
public class TextMessage extends MessageContent {

    private String content;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.content = text;
        return message;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        return encodeJson("content", content);
    }
}
