package io.rongcloud.moment.lib.model.repo;

/**
 * Answer of the unread count query: comments and likes on my feeds not read yet.
 */
public class UnreadCountRepo {
    private int count;

    public int getCount() {
        return count;
    }
}
