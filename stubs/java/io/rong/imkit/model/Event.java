package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Stand-in for the IM UI kit's events, posted on the kit's event bus
 * (RongContext.getEventBus(), the default bus).
 */
public class Event {

    /** An event about one conversation. */
    public static class ConversationEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public ConversationEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** A conversation was removed from the list. */
    public static class ConversationRemoveEvent extends ConversationEvent {
        public ConversationRemoveEvent(Conversation.ConversationType type, String targetId) {
            super(type, targetId);
        }
    }

    /** The unread messages of a conversation were cleared. */
    public static class ConversationUnreadEvent extends ConversationEvent {
        public ConversationUnreadEvent(Conversation.ConversationType type, String targetId) {
            super(type, targetId);
        }
    }

    /** The encrypted session with targetId ended. */
    public static class EncryptedConversationTerminatedEvent {
        public final String targetId;

        public EncryptedConversationTerminatedEvent(String targetId) {
            this.targetId = targetId;
        }
    }

    /** A message for the current user arrived. */
    public static class OnReceiveMessageEvent {
        private final Message message;

        public OnReceiveMessageEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /** Messages were deleted. */
    public static class MessageDeleteEvent {
        private final int[] messageIds;

        public MessageDeleteEvent(int[] messageIds) {
            this.messageIds = messageIds;
        }

        public int[] getMessageIds() {
            return messageIds;
        }
    }

    /** A send finished: the message is SENT or FAILED. */
    public static class MessageSentEvent {
        private final Message message;

        public MessageSentEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }
}
