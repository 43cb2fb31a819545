/*
 * Static helpers that the secret chat tests call in a fixed order. signIn comes first; receive and
 * openChat then drive the chat, and storedIds and visible read back results.
 */
package cn.altalor.rce.kit.secretchat;

import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.secretchat.activity.SecretChatActivity;
import cn.altalor.rce.kit.ui.utils.Const;
import io.rong.callkit.util.SPUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Shared by the secret chat tests: a signed-in user with an empty message store, messages from
 * others entering through the IM client, and the secret chat screen.
 */
public final class SecretChats {

    /**
     * A private constructor, since the class holds only static helpers.
     */
    private SecretChats() {
    }

    public static void signIn(String account) {
        // The server call is made only for its side effect, and the logout clears any earlier
        // session before the new login.
        TestSupport.server();
        RongIMClient.getInstance().logout();
        TestSupport.login(account);
        SecretChatManager.getInstance().setWatchingActivityEnable(true);
    }

    /**
     * A private message from the user, self-destructing after destructTime seconds (0: never).
     */
    public static Message receive(String from, MessageContent content, long destructTime) {
        // The destruct flag follows from the time: 10 gives a flag of true with time 10, while 0
        // gives false with time 0.
        content.setDestruct(destructTime > 0);
        content.setDestructTime(destructTime);
        Message message = Message.obtain(from, Conversation.ConversationType.PRIVATE, content);
        // The sender is set to the same id as the target, so the message counts as coming from the
        // other user.
        message.setSenderUserId(from);
        RongIMClient.getInstance().receiveMessage(message);
        return message;
    }

    public static String storedIds() {
        // Reads the preference key CreateSecretChatIds as a JSON string and falls back to the
        // given default when nothing has been stored.
        return (String) SPUtils.get(RuntimeEnvironment.getApplication(), "CreateSecretChatIds", "");
    }

    public static ActivityController<SecretChatActivity> openChat(String targetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecretChatActivity.class)
                .putExtra(Const.TARGET_ID, targetId);
        // setup drives the activity through create, start and resume before the wait.
        ActivityController<SecretChatActivity> chat = Robolectric.buildActivity(SecretChatActivity.class, intent).setup();
        TestSupport.waitFor(() -> true);
        return chat;
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE give false. Unlike isShown, the parent views
     * are not checked.
     */
    public static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
