package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the enterprise SDK's friend task: friendships and friend requests of the signed-in
 * user, from the directory.
 */
public class FriendTask {
    private static final FriendTask sInstance = new FriendTask();

    public static FriendTask getInstance() {
        return sInstance;
    }

    public boolean isFriend(String userId) {
        return Directory.get().areFriends(CacheTask.getInstance().getUserId(), userId);
    }

    public void isFriend(String userId, SimpleResultCallback<Boolean> callback) {
        callback.onSuccess(isFriend(userId));
    }

    public void getFriendRelationShip(String userId, SimpleResultCallback<FriendRelationship> callback) {
        FriendStatus status = Directory.get().friendStatus(CacheTask.getInstance().getUserId(), userId);
        callback.onSuccess(new FriendRelationship(status == FriendStatus.ACCEPTED, status));
    }

    /**
     * The staff entries of the signed-in user's friends.
     */
    public void getFriendList(SimpleResultCallback<List<StaffInfo>> callback) {
        List<StaffInfo> friends = new ArrayList<>();
        for (StaffInfo staff : Directory.get().allStaff()) {
            if (isFriend(staff.getUserId())) {
                friends.add(staff);
            }
        }
        callback.onSuccess(friends);
    }

    /**
     * Asks the user to become the signed-in user's friend.
     */
    public void requestFriend(String userId, BooleanResultCallback callback) {
        Directory.get().addFriendRequest(CacheTask.getInstance().getUserId(), userId);
        callback.onSuccess(true);
    }

    /**
     * Accepts the user's friend request; the callback gets the new friend, and the new unread
     * request count is posted.
     */
    public void acceptFriendRequest(String userId, SimpleResultCallback<FriendInfo> callback) {
        Directory.get().acceptFriendRequest(CacheTask.getInstance().getUserId(), userId);
        StaffInfo staff = Directory.get().findStaff(userId);
        EventBus.getDefault().post(new Event.FriendRequestEvent(getRequestUnReadCountFromDb()));
        callback.onSuccess(new FriendInfo(userId, staff.getTel()));
    }

    /**
     * Unread friend requests sent to the signed-in user.
     */
    public int getRequestUnReadCountFromDb() {
        return Directory.get().unreadRequestCount(CacheTask.getInstance().getUserId());
    }

    /**
     * Marks the requests to the signed-in user read and posts the new count (0).
     */
    public void clearFriendRequestUnreadCount(BooleanResultCallback callback) {
        Directory.get().markRequestsRead(CacheTask.getInstance().getUserId());
        EventBus.getDefault().post(new Event.FriendRequestEvent(getRequestUnReadCountFromDb()));
        if (callback != null) {
            callback.onSuccess(true);
        }
    }
}
