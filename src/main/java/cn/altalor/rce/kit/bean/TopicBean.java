package cn.altalor.rce.kit.bean;

import java.util.List;

/**
 * One page of moments.
 */
public class TopicBean extends PageBean<TopicBean.RowsBean> {

    /**
     * One moment with its images, topics and counters. reportNum is the number of comments and
     * hasLiked tells whether the requesting user liked it; createDt is in milliseconds.
     */
    public static class RowsBean {
        private String momentsUid;
        private String userUid;
        private String content;
        private List<String> imgUrls;
        private List<TrendBean> topicList;
        private int reportNum;
        private int likeNum;
        private boolean hasLiked;
        private long createDt;

        public String getMomentsUid() {
            return momentsUid;
        }

        public String getUserUid() {
            return userUid;
        }

        public String getContent() {
            return content;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public List<TrendBean> getTopicList() {
            return topicList;
        }

        public int getReportNum() {
            return reportNum;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }

        public boolean isHasLiked() {
            return hasLiked;
        }

        public void setHasLiked(boolean hasLiked) {
            this.hasLiked = hasLiked;
        }

        public long getCreateDt() {
            return createDt;
        }
    }
}
