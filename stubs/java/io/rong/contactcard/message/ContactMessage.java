package io.rong.contactcard.message;

import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the contact card plugin's message content: a shared user's id, name and portrait.
 */
@MessageTag("RC:CardMsg")
@DestructionTag(destructionFlag = DestructionTag.FLAG_COUNT_DOWN_WHEN_VISIBLE)
public class ContactMessage extends MessageContent {

    private String id;
    private String name;
    private String imgUrl;

    public static ContactMessage obtain(String id, String name, String imgUrl) {
        ContactMessage message = new ContactMessage();
        message.id = id;
        message.name = name;
        message.imgUrl = imgUrl;
        return message;
    }

    @Override
    public byte[] encode() {
        return encodeJson("userId", id, "name", name, "portraitUri", imgUrl);
    }
}
