package cn.altalor.rce.kit.bean;

/**
 * One page of the replies under a comment.
 */
public class ReplyBean extends PageBean<ReplyBean.RowsBean> {

    /**
     * A reply is a comment with a target: targetUid is the comment or reply it answers and
     * targetUserUid that target's author.
     */
    public static class RowsBean extends CommentBean {
        private String targetUid;
        private String targetUserUid;

        public String getTargetUid() {
            return targetUid;
        }

        public String getTargetUserUid() {
            return targetUserUid;
        }
    }
}
