package cn.altalor.rce.kit.secretchat;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.secretchat.activity.CreateSecretChatActivity;
import cn.altalor.rce.kit.secretchat.activity.SecretChatListActivity;
import cn.altalor.rce.kit.ui.MainActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecretChatListTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login("alice");
    }

    static void receive(String from, long destructTime) {
        TextMessage text = TextMessage.obtain("hi from " + from);
        text.setDestruct(destructTime > 0);
        text.setDestructTime(destructTime);
        Message message = Message.obtain(from, Conversation.ConversationType.PRIVATE, text);
        message.setSenderUserId(from);
        RongIMClient.getInstance().receiveMessage(message);
    }

    @Test
    public void explore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fl_actionbar_secret).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SecretChatListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SecretChatListActivity> list = Robolectric.buildActivity(SecretChatListActivity.class, intent).setup();
        TestSupport.waitFor(() -> true);
        list.get().findViewById(R.id.start_secret_chat).performClick();
        assertEquals(CreateSecretChatActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        receive("u_bob", 10);
        receive("u_carol", 10);
        receive("u_bob", 10);
        list.pause().resume();
        TestSupport.waitFor(() -> true);
        ListView rows = list.get().findViewById(R.id.rc_list);
        assertEquals(3, rows.getCount());
        System.out.println("XX " + rows.getChildCount());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        System.out.println("XX " + shadowOf(main).getNextStartedActivity());
    }
}
