/*
 * Mutable data holder for one topic record. It stores a numeric id, a string uid and name, three
 * counters for releases, searches and heat, and creation and update times as long values. Each
 * getter returns its field as last set, which is zero or null before any setter runs.
 */
package cn.altalor.rce.kit.bean;

public class HotTopBean {

    private int id;
    private String topicUid;
    private String topicName;
    /**
     * None of the int counters is bounds-checked; any value, including a negative one, is stored
     * as given.
     */
    private int releaseNum;
    private int searchNum;
    private int hotNum;
    /**
     * Both times are longs, and this class does not fix their unit.
     */
    private long createDt;
    private long updateDt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int getReleaseNum() {
        return releaseNum;
    }

    public void setReleaseNum(int releaseNum) {
        this.releaseNum = releaseNum;
    }

    public int getSearchNum() {
        return searchNum;
    }

    public void setSearchNum(int searchNum) {
        this.searchNum = searchNum;
    }

    public int getHotNum() {
        return hotNum;
    }

    public void setHotNum(int hotNum) {
        this.hotNum = hotNum;
    }

    public long getCreateDt() {
        return createDt;
    }

    public void setCreateDt(long createDt) {
        this.createDt = createDt;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public void setUpdateDt(long updateDt) {
        this.updateDt = updateDt;
    }
}
