/*
 * Runs one Robolectric scenario through the whole life of the secret chat list, from an empty
 * store to rows and back to empty. It signs in, reaches the list through the main screen's action
 * bar button and then keeps that list's controller alive for every later step. Rows appear when
 * self-destructing messages arrive, and a tap clears a row's new-message flag. Quitting a chat
 * removes its row. The step order matters, because each step checks the rows and the JSON id list
 * left in shared preferences by the one before it. Partway through, the main screen is destroyed
 * to show the list works without it.
 */
package cn.altalor.rce.kit.secretchat;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.secretchat.activity.CreateSecretChatActivity;
import cn.altalor.rce.kit.secretchat.activity.SecretChatActivity;
import cn.altalor.rce.kit.secretchat.activity.SecretChatListActivity;
import cn.altalor.rce.kit.ui.MainActivity;
import cn.altalor.rce.kit.ui.utils.Const;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecretChatListTest {

    @Test
    public void listKeepsTheStoredSecretChats() {
        // Sign-in has to come before the main screen is built, because it resets the server and
        // the login and switches activity watching on.
        SecretChats.signIn("bob");
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.fl_actionbar_secret).performClick();
        // Consumes the recorded start intent and passes that same intent to the list, so the list
        // sees whatever extras the main screen put in.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SecretChatListActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SecretChatListActivity> controller = Robolectric.buildActivity(SecretChatListActivity.class, opened).setup();
        SecretChatListActivity list = controller.get();
        ListView rows = list.findViewById(R.id.rc_list);

        // Nothing stored: the empty state, whose button opens the picker without exclusions.
        assertTrue(list.findViewById(R.id.start_secret_chat).isShown());
        assertFalse(rows.isShown());
        list.findViewById(R.id.start_secret_chat).performClick();
        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateSecretChatActivity.class.getName(), create.getComponent().getClassName());
        // Null, not an empty list: with no ids stored, the exclusion extra is left out of the
        // intent.
        assertNull(create.getStringArrayListExtra(CreateSecretChatActivity.UNCHECKABLE_IDS));
        // Quitting a chat never stored, or a session ending for someone without a row, fails no handler.
        quit("u_frank");
        RongIMClient.getInstance().startEncryptedSession("u_erin");
        // Waits until the encrypted session is established, so the quit that follows ends a real
        // session.
        TestSupport.waitFor(() -> RongIMClient.getInstance().getEncryptedSessionStatus("u_erin") == RongIMClient.ENCRYPTED_SESSION_ESTABLISHED);
        RongIMClient.getInstance().quitEncryptedSession("u_erin");
        // Any EventBus log entry that carries a throwable would mean a handler threw while
        // processing the events above.
        assertFalse(ShadowLog.getLogsForTag(EventBus.TAG).stream().anyMatch(log -> log.throwable != null));

        // A message with a destruct time shows the list with its row, flagged as new.
        SecretChats.receive("u_alice", TextMessage.obtain("a1"), 10);
        TestSupport.waitFor(rows::isShown);
        // There are two items for one conversation, and position 0 is not a conversation row,
        // which is why conversations are read from position 1 onward.
        assertEquals(2, rows.getCount());
        assertTrue(SecretChats.visible(main.findViewById(R.id.img_unread_icon)));
        SecretChats.receive("u_carol", TextMessage.obtain("c1"), 10);
        SecretChats.receive("u_alice", TextMessage.obtain("a2"), 10);
        // A second message from u_alice adds no row, so the count only rises from 2 to 3 through
        // u_carol's new row.
        TestSupport.waitFor(() -> rows.getCount() == 3);
        UIConversation alice = (UIConversation) rows.getItemAtPosition(1);
        assertEquals("u_alice", alice.getConversationTargetId());
        assertEquals(Conversation.ConversationType.ENCRYPTED, alice.getConversationType());
        // Two messages came from u_alice, yet the count is 1. The dot checked below is likewise
        // drawn without a number.
        assertEquals(1, alice.getUnReadMessageCount());
        assertEquals(1, ((UIConversation) rows.getItemAtPosition(2)).getUnReadMessageCount());
        // Child index 1 matches adapter position 1 only while the list is scrolled to the top.
        ConversationListAdapter.ViewHolder dot = (ConversationListAdapter.ViewHolder) rows.getChildAt(1).getTag();
        assertTrue(SecretChats.visible(dot.unReadMsgCountIcon));
        // A fixed width of 20 with empty text means the dot is a flag, not a numeric badge.
        assertEquals(20, dot.unReadMsgCountIcon.getLayoutParams().width);
        assertEquals("", dot.unReadMsgCount.getText().toString());

        // A tap clears alice's flag (carol's keeps the main screen's marker) and opens her secret chat.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Ids are kept in arrival order (u_alice first, then u_carol), each with its own
        // hasNewMessage flag, and the click turned off only the first one.
        assertEquals("{\"ids\":[{\"id\":\"u_alice\",\"hasNewMessage\":false},{\"id\":\"u_carol\",\"hasNewMessage\":true}]}",
                SecretChats.storedIds());
        // The condition is already true, so any effect here comes from the wait call itself rather
        // than from the check.
        TestSupport.waitFor(() -> true);
        // The main screen's marker stays visible because u_carol's stored flag is still true.
        assertTrue(SecretChats.visible(main.findViewById(R.id.img_unread_icon)));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SecretChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u_alice", chat.getStringExtra(Const.TARGET_ID));

        // With the main screen gone, bob replies to carol: a tap on her row still clears her flag.
        main.finish();
        // The main screen is finished and driven to destroyed, so from here on only the list
        // reacts.
        mainScreen.pause().stop().destroy();
        // The reply goes into a PRIVATE conversation, not the ENCRYPTED one that the row stands
        // for.
        RongIM.getInstance().sendMessage(Message.obtain("u_carol", Conversation.ConversationType.PRIVATE, TextMessage.obtain("re")), null);
        // Pausing and resuming the list is the step before the row count is checked again.
        controller.pause().resume();
        TestSupport.waitFor(() -> rows.getCount() == 3);
        // Position 2 is u_carol's row, after u_alice's at position 1.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertEquals("{\"ids\":[{\"id\":\"u_alice\",\"hasNewMessage\":false},{\"id\":\"u_carol\",\"hasNewMessage\":false}]}",
                SecretChats.storedIds());

        // The option button offers the picker without the executive bob is no friend of.
        list.findViewById(R.id.imgbtn_nav_option).performClick();
        // Peeking does not consume the intent, so the getNextStartedActivity call below still
        // receives it.
        TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(Collections.singletonList("u_david"),
                shadowOf(list).getNextStartedActivity().getStringArrayListExtra(CreateSecretChatActivity.UNCHECKABLE_IDS));

        // Quitting each chat drops its id; with none left the empty state is back.
        quit("u_alice");
        // One quit takes the count from 3 to 2, while the list stays shown.
        assertEquals(2, rows.getCount());
        assertTrue(rows.isShown());
        quit("u_carol");
        // After the last quit the stored value is an empty ids array, not a missing key.
        assertEquals("{\"ids\":[]}", SecretChats.storedIds());
        assertTrue(list.findViewById(R.id.start_secret_chat).isShown());
        assertFalse(rows.isShown());
    }

    /**
     * Opens a secret chat for the id, taps its quit control and waits until the activity is
     * finishing. The controller is not destroyed.
     */
    private static void quit(String targetId) {
        SecretChatActivity chat = SecretChats.openChat(targetId).get();
        chat.findViewById(R.id.rce_cover_quit).performClick();
        TestSupport.waitFor(chat::isFinishing);
    }
}
