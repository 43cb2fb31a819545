package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's friend entry: the friend's id and telephone.
 */
public class FriendInfo {
    private final String id;
    private final String tel;

    public FriendInfo(String id, String tel) {
        this.id = id;
        this.tel = tel;
    }

    public String getId() {
        return id;
    }

    public String getTel() {
        return tel;
    }
}
