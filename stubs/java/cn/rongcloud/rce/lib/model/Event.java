package cn.rongcloud.rce.lib.model;

import io.rong.imlib.model.Message;

/**
 * Stand-in for the enterprise SDK's EventBus events (posted on io.rong.eventbus.EventBus).
 */
public class Event {

    /** A conversation's self-destruct time was changed here or by the other side. */
    public static class UpdateSelfDestructTimeEvent {
    }

    /** A staff entry changed; carries the new entry. */
    public static class StaffInfoUpdateEvent {
        private final StaffInfo staffInfo;

        public StaffInfoUpdateEvent(StaffInfo staffInfo) {
            this.staffInfo = staffInfo;
        }

        public StaffInfo getStaffInfo() {
            return staffInfo;
        }
    }

    /** The number of unread friend requests to the signed-in user changed. */
    public static class FriendRequestEvent {
        private final int requestUnreadCount;

        public FriendRequestEvent(int requestUnreadCount) {
            this.requestUnreadCount = requestUnreadCount;
        }

        public int getRequestUnreadCount() {
            return requestUnreadCount;
        }
    }

    /** Asks the main screen to show the conversation list. */
    public static class BackToConversationListEvent {
    }

    /** A push registration failed with a code the push service can resolve. */
    public static class ResolveHWPushEvent {
        private long errorCode;

        public long getErrorCode() {
            return errorCode;
        }
    }

    /** The moment reminders were seen and are to be cleared. */
    public static class ClearMomentUpdateEvent {
    }

    /** A message shown in a list changed (for example its destruct state); carries the message. */
    public static class UpdateMessageEvent {
        public final Message message;

        public UpdateMessageEvent(Message message) {
            this.message = message;
        }
    }
}
