package cn.altalor.rce.kit.update;

/**
 * Told about things the "me" tab marks: a newer app version, and unread moment messages.
 */
public interface RemindVersionCallback {

    /**
     * A newer app version can be installed.
     */
    void onChanged();

    /**
     * status tells whether moments have something new; count is the number of unread moment
     * messages, 0 for new posts only.
     */
    void onMomentUnReadMessage(boolean status, int count);
}
