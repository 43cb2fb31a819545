package cn.altalor.rce.kit.ui.utils;

/**
 * Intent extra and query parameter names shared between screens, and the push keys.
 */
public class Const {

    /** Id of the user or conversation a screen opens with. */
    public static final String TARGET_ID = "targetId";
    /** The user id a moment page is opened for. */
    public static final String USER_ID = "user_id";
    /** Address a web view screen loads. */
    public static final String URL = "url";
    /** Set on the login screen's intent when the session expired or was taken over. */
    public static final String RE_LOGIN = "reLogin";
    /** Set on the login screen's intent after the user was logged out. */
    public static final String LOGOUT = "logout";
    /** Results of the profile editor: the new portrait address and the new name. */
    public static final String PORTRAIT = "portrait";
    public static final String NAME = "name";

    /** Keys of the app at the phone maker's push service, given as system properties. */
    public static final String OPPO_APP_KEY = System.getProperty("rce.oppo.appKey", "");
    public static final String OPPO_APP_SECRET = System.getProperty("rce.oppo.appSecret", "");

    private Const() {
    }
}
