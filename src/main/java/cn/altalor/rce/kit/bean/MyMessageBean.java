package cn.altalor.rce.kit.bean;

/**
 * One page of the signed-in user's topic messages.
 */
public class MyMessageBean extends PageBean<MyMessageBean.RowsBean> {

    /**
     * One message: senderUid acted on the moment momentsUid. type 1 is a comment and any other
     * value a like; bizType 1 is on the moment itself and any other value a reply to userUid's
     * comment. mbUidIsd 1 means the comment has since been deleted. url is the moment's first
     * image; createDt is in milliseconds.
     */
    public static class RowsBean {
        private String senderUid;
        private String userUid;
        private String momentsUid;
        private String message;
        private String url;
        private int type;
        private int bizType;
        private int mbUidIsd;
        private long createDt;

        public String getSenderUid() {
            return senderUid;
        }

        public String getUserUid() {
            return userUid;
        }

        public String getMomentsUid() {
            return momentsUid;
        }

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public int getBizType() {
            return bizType;
        }

        public int getMbUidIsd() {
            return mbUidIsd;
        }

        public long getCreateDt() {
            return createDt;
        }
    }
}
