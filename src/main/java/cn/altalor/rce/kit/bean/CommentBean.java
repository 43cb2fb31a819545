package cn.altalor.rce.kit.bean;

/**
 * One comment on a moment. reportNum is the number of replies under it; createDt is in
 * milliseconds.
 */
public class CommentBean {

    private String replyUid;
    private String userUid;
    private String content;
    private int reportNum;
    private long createDt;

    public String getReplyUid() {
        return replyUid;
    }

    public String getUserUid() {
        return userUid;
    }

    public String getContent() {
        return content;
    }

    public int getReportNum() {
        return reportNum;
    }

    public long getCreateDt() {
        return createDt;
    }
}
