package cn.altalor.rce.kit.bean;

/**
 * One page of topic tags. Each row pairs a tag uid with its display name.
 */
public class TopicTagBean extends PageBean<TopicTagBean.RowsBean> {

    public static class RowsBean {
        private String tagUid;
        private String tagName;

        public String getTagUid() {
            return tagUid;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
