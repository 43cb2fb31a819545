package io.rong.imkit.mention;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.ConversationKey;
import io.rong.imlib.model.Conversation;

/**
 * Stand-in for the IM UI kit's mention manager: keeps, per conversation, the members the user
 * picked to mention (@) in the message being written, until they are taken for sending.
 */
public class RongMentionManager {

    private static final RongMentionManager sInstance = new RongMentionManager();
    private final Map<String, List<String>> mentioned = new HashMap<>();

    public static RongMentionManager getInstance() {
        return sInstance;
    }

    public synchronized void mentionMember(Conversation.ConversationType type, String targetId, String userId) {
        String key = ConversationKey.obtain(targetId, type).getKey();
        List<String> users = mentioned.get(key);
        if (users == null) {
            users = new ArrayList<>();
            mentioned.put(key, users);
        }
        if (!users.contains(userId)) {
            users.add(userId);
        }
    }
}
