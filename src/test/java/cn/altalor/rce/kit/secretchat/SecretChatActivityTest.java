/*
 * Tests how SecretChatActivity responds to the IM client's session events. It covers the wait
 * cover shown while the peer is unreachable, the self-destruct timer picker and the message that
 * tells the peer, the fragment's switch from the private to the encrypted conversation once a
 * session starts, and the quit cover that clears the input and, when tapped, removes the encrypted
 * conversation. A second test ties the wait cover to presence, including a session request
 * withdrawn before it is answered, and presence picked up by the next subscription after simulated
 * time passes.
 */
package cn.altalor.rce.kit.secretchat;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.secretchat.activity.SecretChatActivity;
import cn.altalor.rce.kit.secretchat.fragment.SecretChatFragment;
import cn.altalor.rce.kit.tasks.SecretChatTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.message.SelfDestructTimeMessage;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import static cn.altalor.rce.kit.secretchat.SecretChats.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecretChatActivityTest {

    @Before
    public void setUp() {
        // Every test opens its chats as alice.
        SecretChats.signIn("alice");
    }

    /**
     * Returns whatever the callback set before getConversation returned. That is null when nothing
     * was found, when an error occurred, or when the callback had not run yet.
     */
    private static Conversation encryptedWith(String targetId) {
        Conversation[] found = new Conversation[1];
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.ENCRYPTED, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                found[0] = conversation;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        return found[0];
    }

    @Test
    public void sessionEventsTimerAndQuit() {
        SecretChatActivity chat = SecretChats.openChat("u_carol").get();
        View waitCover = chat.findViewById(R.id.rce_cover_wait);
        View quitCover = chat.findViewById(R.id.rce_cover_quit);
        TextView timer = chat.findViewById(R.id.tv_timer);
        // The fragment is looked up by the tag the activity adds it with.
        SecretChatFragment fragment = (SecretChatFragment) chat.getSupportFragmentManager().findFragmentByTag("secret_chat");
        // Carol's only client is offline; a new chat burns after 10 seconds.
        assertTrue(visible(waitCover));
        assertEquals(10, SecretChatTask.getSelfDestructTime(chat, "u_carol"));
        assertEquals(chat.getString(R.string.rce_secret_timer_10_seconds), timer.getText().toString());
        // Until a session starts, the fragment shows the private conversation type.
        assertEquals(Conversation.ConversationType.PRIVATE, fragment.getConversationType());

        List<Message> sent = new ArrayList<>();
        // Records each message once its send completes; onSend passes the message on unchanged.
        IMTask.getInstance().addSendMessageRouter(new IMTask.SendMessageRouter() {
            @Override
            public Message onSend(Message message) {
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
                return sent.add(message);
            }
        });
        chat.findViewById(R.id.img_timer).performClick();
        ViewGroup choices = ShadowDialog.getLatestDialog().findViewById(R.id.rce_picker_items);
        // Four durations are offered, and the first one is selected, matching the 10-second
        // default.
        assertEquals(4, choices.getChildCount());
        assertTrue(choices.getChildAt(0).isSelected());
        // The last choice is one hour, stored as 3600 seconds.
        choices.getChildAt(3).performClick();
        assertEquals(3600, SecretChatTask.getSelfDestructTime(chat, "u_carol"));
        assertEquals(chat.getString(R.string.rce_secret_timer_one_hour), timer.getText().toString());
        // Carol is told the new time.
        assertEquals("u_carol", sent.get(0).getTargetId());
        assertEquals(3600, ((SelfDestructTimeMessage) sent.get(0).getContent()).getSelfDestructTime());

        // Once the session starts, the fragment switches to the encrypted type with the same
        // target, and the wait cover hides.
        RongIMClient.getInstance().startEncryptedSession("u_carol");
        TestSupport.waitFor(() -> fragment.getConversationType() == Conversation.ConversationType.ENCRYPTED);
        assertEquals("u_carol", fragment.getTargetId());
        assertFalse(visible(waitCover));

        EditText input = chat.findViewById(R.id.rce_chat_input);
        input.setText("unsent");
        // The plugin panel is opened first so the test can see the quit close it.
        chat.findViewById(R.id.rce_chat_more).performClick();
        assertTrue(visible(chat.findViewById(R.id.rce_chat_plugins)));
        // Quitting shows the quit cover, hides the wait cover and the plugins, and clears the
        // unsent text.
        RongIMClient.getInstance().quitEncryptedSession("u_carol");
        assertTrue(visible(quitCover));
        assertFalse(visible(waitCover));
        assertFalse(visible(chat.findViewById(R.id.rce_chat_plugins)));
        assertEquals("", input.getText().toString());

        // The encrypted conversation survives the quit event itself. Tapping the quit cover
        // finishes the activity and removes it.
        assertNotNull(encryptedWith("u_carol"));
        quitCover.performClick();
        assertTrue(chat.isFinishing());
        assertNull(encryptedWith("u_carol"));
    }

    @Test
    public void waitCoverFollowsPresenceAndCanceledRequests() {
        // Bob's PC client is online, though his mobile one is not.
        SecretChatActivity bob = SecretChats.openChat("u_bob").get();
        View bobCover = bob.findViewById(R.id.rce_cover_wait);
        assertFalse(visible(bobCover));
        // A request quit before bob answers is canceled: the chat waits again.
        RongIMClient.getInstance().startEncryptedSession("u_bob");
        // The request is withdrawn before bob answers, so it is canceled and the cover returns.
        RongIMClient.getInstance().quitEncryptedSession("u_bob");
        assertTrue(visible(bobCover));

        SecretChatActivity carol = SecretChats.openChat("u_carol").get();
        View carolCover = carol.findViewById(R.id.rce_cover_wait);
        assertTrue(visible(carolCover));
        // Carol signs in on this device; the next subscription, after its duration, sees her online.
        TestSupport.login("carol");
        // Simulated time: at 299 seconds the subscription has not yet renewed. One more second
        // reaches its 300-second duration, the new subscription sees carol online, and the cover
        // hides.
        shadowOf(Looper.getMainLooper()).idleFor(299, TimeUnit.SECONDS);
        assertTrue(visible(carolCover));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(visible(carolCover));
    }
}
