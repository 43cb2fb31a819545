package cn.altalor.rce.kit.bean;

/**
 * One like on a moment: the uid of the user who gave it, null until set.
 */
public class PraiseBean {

    private String userUid;

    public String getUserUid() {
        return userUid;
    }
}
