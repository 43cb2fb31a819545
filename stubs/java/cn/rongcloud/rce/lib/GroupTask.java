package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Stand-in for the enterprise SDK's group task: group membership from the directory and the unread
 * state of the group approval robot's conversation.
 */
public class GroupTask {
    private static final GroupTask sInstance = new GroupTask();

    public static GroupTask getInstance() {
        return sInstance;
    }

    /**
     * Marks the approval robot's private conversation read.
     */
    public void clearApprovalUnreadCount(final BooleanResultCallback callback) {
        IMTask.IMKitApi.clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE,
                FeatureConfigManager.getInstance().getApprovalRobotId(), IMTask.forward(callback));
    }

    /**
     * How many of the given users are members of the group.
     */
    public void membersCountInGroup(String groupId, List<String> userIds, SimpleResultCallback<Integer> callback) {
        Directory.Group group = Directory.get().findGroup(groupId);
        if (group == null) {
            callback.onFail(RceErrorCode.NOT_FOUND);
            return;
        }
        int count = 0;
        for (String userId : userIds) {
            if (group.members.contains(userId)) {
                count++;
            }
        }
        callback.onSuccess(count);
    }
}
