package cn.altalor.rce.kit.secretchat;

/**
 * Holds whether SecretChatTask looks at the activity in front before stamping self-destruct
 * fields. Watching is on by default; the secret chat turns it off while a picker it opened is in
 * front.
 */
public class SecretChatManager {

    private static final SecretChatManager INSTANCE = new SecretChatManager();

    private volatile boolean watchingActivityEnable = true;

    private SecretChatManager() {
    }

    public static SecretChatManager getInstance() {
        return INSTANCE;
    }

    public boolean getWatchingActivityEnable() {
        return watchingActivityEnable;
    }

    public void setWatchingActivityEnable(boolean enable) {
        watchingActivityEnable = enable;
    }
}
