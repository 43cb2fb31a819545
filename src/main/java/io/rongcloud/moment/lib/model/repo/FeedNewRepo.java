package io.rongcloud.moment.lib.model.repo;

/**
 * Answer of the feed-new check: whether feeds newer than the given feed id exist.
 */
public class FeedNewRepo {
    private boolean hasNew;

    public boolean isHasNew() {
        return hasNew;
    }
}
