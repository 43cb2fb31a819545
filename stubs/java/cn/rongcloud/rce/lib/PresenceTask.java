package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.PresenceInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the enterprise SDK's presence task: the login state of a user's clients from the
 * directory (the signed-in user's own mobile client counts as online), valid for the directory's
 * presence duration, and the set of users subscribed to.
 */
public class PresenceTask {
    private static final PresenceTask sInstance = new PresenceTask();

    private final Set<String> subscribed = new CopyOnWriteArraySet<>();

    public static PresenceTask getInstance() {
        return sInstance;
    }

    public void subscribeLoginStatus(String userId, SimpleResultCallback<PresenceInfo> callback) {
        subscribed.add(userId);
        Directory directory = Directory.get();
        callback.onSuccess(new PresenceInfo(directory.presenceOf(userId), directory.getPresenceDuration()));
    }

    public void unsubscribeLoginStatus(String userId) {
        subscribed.remove(userId);
    }
}
