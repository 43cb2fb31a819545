/*
 * Checks how SecretChatTask applies self-destruct times while a secret chat screen is open. A send
 * helper reads back the destruct time that sending left on the content. Timer changes arrive from
 * the other user as SelfDestructTimeMessages ordered by sent time. The test then pauses the chat
 * behind another screen and checks that only a picture picked from the chat still self-destructs,
 * and that watching is on again once the chat resumes.
 */
package cn.altalor.rce.kit.tasks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.secretchat.SecretChatManager;
import cn.altalor.rce.kit.secretchat.SecretChats;
import cn.altalor.rce.kit.secretchat.activity.SecretChatActivity;
import cn.rongcloud.rce.lib.message.SelfDestructTimeMessage;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecretChatTaskTest {

    /**
     * Returns the destruct time the send path left on the content, or 0 when the content was not
     * flagged; it is read after sendMessage returns.
     */
    private static long send(String targetId, MessageContent content) {
        RongIM.getInstance().sendMessage(Message.obtain(targetId, Conversation.ConversationType.PRIVATE, content), null);
        return content.isDestruct() ? content.getDestructTime() : 0;
    }

    /**
     * Builds a timer change from u_bob with an explicit sent time, which decides whether the
     * change is newer than the current one.
     */
    private static void timeChangeFromBob(long seconds, long sentTime) {
        Message message = Message.obtain("u_bob", Conversation.ConversationType.PRIVATE,
                SelfDestructTimeMessage.obtain(seconds, "u_bob"));
        message.setSenderUserId("u_bob");
        message.setSentTime(sentTime);
        RongIMClient.getInstance().receiveMessage(message);
    }

    @Test
    public void privateMessagesSentFromTheSecretChatSelfDestruct() {
        SecretChats.signIn("alice");
        ActivityController<SecretChatActivity> controller = SecretChats.openChat("u_bob");
        SecretChatActivity chat = controller.get();
        // The chat's 10 seconds, plus a voice message's own length; none on a notice, nor for carol.
        assertEquals(15, send("u_bob", VoiceMessage.obtain(Uri.parse("file:///v.amr"), 5)));
        assertEquals(0, send("u_bob", new InformationNotificationMessage()));
        assertEquals(0, send("u_carol", TextMessage.obtain("plain")));

        // Bob changes the time: the newer change is taken and shown, an older one is not.
        long now = System.currentTimeMillis();
        timeChangeFromBob(30, now);
        TextView timer = chat.findViewById(R.id.tv_timer);
        assertEquals(chat.getString(R.string.rce_secret_timer_30_seconds), timer.getText().toString());
        // Sent one second before the accepted change, so it is dropped and the timer stays at 30.
        timeChangeFromBob(60, now - 1000);
        assertEquals(30, SecretChatTask.getSelfDestructTime(chat, "u_bob"));

        // Another screen in front: plain messages, unless the chat opened it to pick a picture.
        controller.pause();
        // A second activity is set up so that it, not the chat, is in front.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, send("u_bob", TextMessage.obtain("from elsewhere")));
        chat.findViewById(R.id.rce_chat_more).performClick();
        ((ViewGroup) chat.findViewById(R.id.rce_chat_plugins)).getChildAt(0).performClick();
        Intent pickRequest = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Hands a picture URI back as the picker's result, as if the chat's own request had been
        // answered.
        shadowOf(chat).receiveResult(pickRequest, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///p.jpg")));
        TestSupport.waitFor(() -> true);
        ListView rows = chat.findViewById(R.id.rc_list);
        // The newest message is the last row of the chat's list.
        MessageContent picture = ((UIMessage) rows.getItemAtPosition(rows.getCount() - 1)).getContent();
        assertTrue(picture instanceof ImageMessage);
        // 30 is the time set by u_bob's change, not the chat's starting 10.
        assertEquals(30, picture.getDestructTime());
        // Back in the chat, the screen in front counts again.
        controller.resume();
        assertTrue(SecretChatManager.getInstance().getWatchingActivityEnable());
    }
}
