package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's relationship between the signed-in user and another user. The
 * status is null when there is neither a friendship nor a pending request.
 */
public class FriendRelationship {
    private final boolean friend;
    private final FriendStatus status;

    public FriendRelationship(boolean friend, FriendStatus status) {
        this.friend = friend;
        this.status = status;
    }

    public boolean isFriend() {
        return friend;
    }

    public FriendStatus getStatus() {
        return status;
    }
}
