package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's login record: the account used, and on success the user id and
 * session cookie ("name=value") the directory issued for it.
 */
public class LoginInfo {
    private final String account;
    private final String userId;
    private final String cookie;

    public LoginInfo(String account, String userId, String cookie) {
        this.account = account;
        this.userId = userId;
        this.cookie = cookie;
    }

    public String getAccount() {
        return account;
    }

    public String getUserId() {
        return userId;
    }

    public String getCookie() {
        return cookie;
    }
}
