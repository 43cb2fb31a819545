package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/**
 * Stand-in for the IM UI kit's conversation key: one string naming a conversation by target id
 * and type, used as a cache key.
 */
public class ConversationKey {

    private static final String SEPARATOR = "#";
    private final String key;

    private ConversationKey(String targetId, Conversation.ConversationType type) {
        this.key = targetId + SEPARATOR + type.getValue();
    }

    public static ConversationKey obtain(String targetId, Conversation.ConversationType type) {
        if (targetId == null || type == null) {
            return null;
        }
        return new ConversationKey(targetId, type);
    }

    public String getKey() {
        return key;
    }
}
