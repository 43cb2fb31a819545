package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's login record: on success the user id the directory issued
 * for the account.
 */
public class LoginInfo {
    private final String userId;

    public LoginInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
