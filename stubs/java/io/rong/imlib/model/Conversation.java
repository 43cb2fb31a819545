/*
 * Holds one conversation's fixed key and its changeable state; setLatestMessage copies four fields
 * from a Message in one call, and a null message resets all four to 0 or null so they never
 * disagree.
 */
package io.rong.imlib.model;

/**
 * Stand-in for the IM SDK's conversation: the state the client keeps per conversation type and
 * target id (latest message, unread count, draft).
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE(1, "private"),
        DISCUSSION(2, "discussion"),
        GROUP(3, "group"),
        SYSTEM(4, "system"),
        PUBLIC_SERVICE(5, "public_service"),
        APP_PUBLIC_SERVICE(6, "app_public_service"),
        ENCRYPTED(7, "encrypted");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        /**
         * The lower-case name used in conversation uris.
         */
        public String getName() {
            return name;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private int unreadMessageCount;
    private String draft;
    private int latestMessageId;
    private MessageContent latestMessage;
    private String senderUserId;
    private long sentTime;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    /**
     * Takes the latest-message fields from message, or clears them when it is null.
     */
    public void setLatestMessage(Message message) {
        latestMessageId = message != null ? message.getMessageId() : 0;
        latestMessage = message != null ? message.getContent() : null;
        senderUserId = message != null ? message.getSenderUserId() : null;
        sentTime = message != null ? message.getSentTime() : 0;
    }
}
