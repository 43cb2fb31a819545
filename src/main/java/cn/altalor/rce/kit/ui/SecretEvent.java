package cn.altalor.rce.kit.ui;

/**
 * EventBus event types for time-limited (secret) chats.
 */
public class SecretEvent {

    /**
     * Posted when a secret chat got a new message or was read, so the unread marker is
     * recomputed from the stored secret chat ids.
     */
    public static class UnReadCountEvent {
    }
}
