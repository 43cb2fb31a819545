/*
 * Mutable pair of a topic uid and a topic name; both stay null until set.
 */
package cn.altalor.rce.kit.bean;

public class TrendBean {

    private String topicUid;
    private String topicName;

    public String getTopicUid() {
        return topicUid;
    }

    public void setTopicUid(String topicUid) {
        this.topicUid = topicUid;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
