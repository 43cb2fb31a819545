/*
 * Event types sent over EventBus; CommentListFragment posts CommentEvent and ReplyUserEvent and
 * reloads its first-level list on CommentEvent.
 */
package cn.altalor.rce.kit.ui.moment;

public class MomentEvent {


    public static class PraiseEvent {

    }

    public static class CommentEvent {

    }

    public static class ReplyUserEvent{
        String uid;
        String name;
        String replyId;

        public ReplyUserEvent(String uid, String name, String replyId) {
            this.name = name;
            this.uid = uid;
            this.replyId = replyId;
        }
    }
}
