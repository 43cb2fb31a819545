package io.rongcloud.moment.kit.event;

/**
 * EventBus event types of the moment module. It extends the app's moment events, so both names
 * reach the same CommentEvent, PraiseEvent and ReplyUserEvent.
 */
public class MomentEvent extends cn.altalor.rce.kit.ui.moment.MomentEvent {

    /**
     * Feeds newer than the last stored one may exist; subscribers ask the service again.
     */
    public static class FeedHaveNewEvent {
    }

    /**
     * The unread comment and like count may have changed; subscribers ask the service again.
     */
    public static class UnReadCountEvent {
    }
}
