package cn.altalor.rce.kit.secretchat;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.secretchat.activity.SecretChatActivity;
import cn.altalor.rce.kit.ui.utils.Const;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// The countdown's clock (System.currentTimeMillis in these packages) is the looper's.
@Config(instrumentedPackages = {"io.rong.imlib", "cn.altalor.rce.kit.ui.chat"})
public class BurnAfterReadingTest {

    /** The views of the row showing the message, null when none shows it. */
    private static MessageListAdapter.ViewHolder rowOf(ListView rows, Message message) {
        TestSupport.waitFor(() -> true);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object item = rows.getItemAtPosition(rows.getFirstVisiblePosition() + i);
            if (item instanceof UIMessage && ((UIMessage) item).getMessageId() == message.getMessageId()) {
                return (MessageListAdapter.ViewHolder) rows.getChildAt(i).getTag();
            }
        }
        return null;
    }

    @Test
    public void messagesBurnOnceRead() {
        SecretChats.signIn("alice");
        ActivityController<SecretChatActivity> controller = SecretChats.openChat("u_bob");
        SecretChatActivity chat = controller.get();
        ListView rows = chat.findViewById(R.id.rc_list);
        EditText input = chat.findViewById(R.id.rce_chat_input);
        input.setText("gone soon");
        chat.findViewById(R.id.rce_chat_send).performClick();
        Message sent = ((UIMessage) rows.getItemAtPosition(rows.getHeaderViewsCount())).getMessage();
        assertTrue(sent.getContent().isDestruct());
        assertEquals(10, sent.getContent().getDestructTime());
        // Not read by bob yet: the bubble without seconds.
        assertEquals("", rowOf(rows, sent).sendTimeView.getText().toString());

        // Received while the chat is not in front, read once it is back.
        controller.pause();
        Message text = SecretChats.receive("u_bob", TextMessage.obtain("burn me"), 10);
        Message image = SecretChats.receive("u_bob", ImageMessage.obtain(Uri.parse("file:///t.jpg"), Uri.parse("file:///i.jpg")), 10);
        Message otherChat = SecretChats.receive("u_carol", TextMessage.obtain("not for this chat"), 10);
        assertEquals(0, text.getReadTime());
        controller.resume();
        assertTrue(text.getReadTime() > 0);
        assertEquals(0, image.getReadTime());
        assertEquals(0, otherChat.getReadTime());
        MessageListAdapter.ViewHolder textRow = rowOf(rows, text);
        assertEquals(chat.getString(R.string.rc_time_count_down, 10), textRow.receiveTimeView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(chat.getString(R.string.rc_time_count_down, 9), textRow.receiveTimeView.getText().toString());
        // Bound rows leave no message text in the device log.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("burn me")));

        // Received with the chat in front: read at once. The rows redrawn, the first counts on
        // from the time left.
        Message inFront = SecretChats.receive("u_bob", TextMessage.obtain("seen now"), 10);
        assertTrue(inFront.getReadTime() > 0);
        assertEquals(chat.getString(R.string.rc_time_count_down, 9), rowOf(rows, text).receiveTimeView.getText().toString());

        // Bob's burn command marks the sent message read; its row redraws with the seconds left.
        DestructionCmdMessage burned = new DestructionCmdMessage();
        burned.getBurnMessageUIds().add(sent.getUId());
        SecretChats.receive("u_bob", burned, 0);
        assertEquals(chat.getString(R.string.rc_time_count_down, 9), rowOf(rows, sent).sendTimeView.getText().toString());

        // Time up: both rows go; the later message stays a second more.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertNull(rowOf(rows, text));
        assertNull(rowOf(rows, sent));
        textRow = rowOf(rows, inFront);
        assertEquals(chat.getString(R.string.rc_time_count_down, 1), textRow.receiveTimeView.getText().toString());

        // A portrait tap goes to the app's listener (the sender's details); a long press selects nothing.
        textRow.leftIconView.performClick();
        assertEquals("u_bob", shadowOf(chat).getNextStartedActivity().getStringExtra(Const.TARGET_ID));
        assertFalse(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1));
        assertFalse(SecretChats.visible(chat.findViewById(R.id.rce_chat_select_bar)));
    }
}
