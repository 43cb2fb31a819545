/*
 * Robolectric tests of MainActivity, each driven through a MainScreen built from an intent. setUp
 * logs in as alice with every conversation type cleared, and tearDown reopens the server's topic
 * feature, which one test closes. The tests cover the tabs, pager and action bar; the chat badge's
 * count bands and its drag-to-clear; the notice and friend-request badges with the notice menu;
 * the add menu and action buttons; conversation clicks; server control messages; and lost
 * sessions. Static helpers inject messages, read conversations synchronously, find the latest
 * broadcast and set the device maker before the badge handler starts.
 */
package cn.altalor.rce.kit.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.badge.BadgeHandler;
import cn.altalor.rce.kit.qrcode.barcodescanner.CaptureActivity;
import cn.altalor.rce.kit.secretchat.activity.SecretChatActivity;
import cn.altalor.rce.kit.secretchat.activity.SecretChatListActivity;
import cn.altalor.rce.kit.ui.call.CallActivity;
import cn.altalor.rce.kit.ui.contactx.portal.ContactFragment;
import cn.altalor.rce.kit.ui.group.CreateGroupActivity;
import cn.altalor.rce.kit.ui.group.GroupJoinApprovalListActivity;
import cn.altalor.rce.kit.ui.login.LoginActivity;
import cn.altalor.rce.kit.ui.login.RCEMultiClientActivity;
import cn.altalor.rce.kit.ui.message.MessageCenterFragment;
import cn.altalor.rce.kit.ui.message.SearchMessageActivity;
import cn.altalor.rce.kit.ui.oa.OAFragment;
import cn.altalor.rce.kit.ui.oa.RceWebViewActivity;
import cn.altalor.rce.kit.ui.pin.PinCreateActivity;
import cn.altalor.rce.kit.ui.search.SearchFriendActivity;
import cn.altalor.rce.kit.ui.utils.Const;
import cn.altalor.rce.kit.ui.utils.MainEvent;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.message.RCEDeviceMonitorMessage;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.lib.message.UserTypeChangedMessage;
import cn.rongcloud.rce.lib.model.Event;
import io.rong.callkit.util.SPUtils;
import io.rong.eventbus.EventBus;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import static cn.altalor.rce.kit.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;
    private static final Conversation.ConversationType ENCRYPTED = Conversation.ConversationType.ENCRYPTED;
    /**
     * Replaced within a test, and close() is called on the old screen before a new one is built.
     */
    private MainScreen screen;

    /** Hears the topic switch the main screen posts. */
    public static class TopicListener {
        /**
         * Keeps each topic event's active flag in the order received.
         */
        final List<Boolean> heard = new ArrayList<>();

        public void onEventMainThread(MainEvent.TopicEvent event) {
            heard.add(event.isActive());
        }
    }

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login("alice");
        // Clears every conversation type, so no test starts with chats left over from another.
        RongIMClient.getInstance().clearConversations(null, Conversation.ConversationType.values());
    }

    @After
    public void tearDown() {
        // Reopens the topic feature, which the tab test switches off partway through.
        TestSupport.server().setTopicOpen(true);
    }

    /**
     * The target and the sender are separate, so a group message can name both the group and its
     * sender.
     */
    static void receive(Conversation.ConversationType type, String targetId, String senderId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderId);
        RongIMClient.getInstance().receiveMessage(message);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String title() {
        return ((TextView) screen.view(R.id.tv_actionbar_name)).getText().toString();
    }

    private int visibility(int id) {
        return screen.view(id).getVisibility();
    }

    /**
     * Returns the first attached fragment of the given type, or throws AssertionError when none is
     * attached.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : screen.activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void tabsSelectPagesAndActionBarAndTheTopicFeatureIsAsked() {
        TopicListener topic = new TopicListener();
        EventBus.getDefault().register(topic);
        screen = new MainScreen(new Intent());
        ViewPager pager = screen.view(R.id.view_pager_main);
        // alice is staff and the work feature is on: chats, notices, contacts, work and me
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(screen.view(R.id.tiiv_chat).isSelected());
        assertEquals(str(R.string.rce_tab_chat), title());
        assertEquals(View.GONE, visibility(R.id.imgBtn_actionbar_search));
        assertEquals(View.VISIBLE, visibility(R.id.fl_actionbar_secret));
        assertEquals(View.VISIBLE, visibility(R.id.imgBtn_actionbar_call));

        screen.click(R.id.tiiv_contact);
        // The contacts tab is page 2, after chats and notices.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(screen.view(R.id.tiiv_contact).isSelected());
        assertFalse(screen.view(R.id.tiiv_chat).isSelected());
        assertEquals(str(R.string.rce_tab_contact), title());
        assertEquals(View.GONE, visibility(R.id.fl_actionbar_secret));
        assertEquals(View.GONE, visibility(R.id.imgBtn_actionbar_call));

        screen.click(R.id.tiiv_oa);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, visibility(R.id.rl_actionbar));
        String page = shadowOf((WebView) fragment(OAFragment.class).getView()).getLastLoadedUrl();
        // The work page's web view loads the test server's URL followed by /oa/.
        assertEquals(TestSupport.server().url() + "/oa/", page);

        // a swipe to the notices page
        pager.setCurrentItem(1);
        waitFor(() -> true);
        assertTrue(screen.view(R.id.tiiv_message).isSelected());
        assertEquals("通知中心", title());
        assertEquals(View.VISIBLE, visibility(R.id.rl_actionbar));
        assertEquals(View.VISIBLE, visibility(R.id.imgBtn_actionbar_search));

        // the topic feature is open: its token is kept
        waitFor(() -> !"".equals(SPUtils.get(screen.activity, "topicAuth", "")));
        assertTrue(screen.activity.topicActivated);
        assertEquals("[true]", topic.heard.toString());

        // the back key keeps the screen and moves the task back
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(screen.activity).isTaskMovedToBack());
        assertFalse(screen.activity.isFinishing());
        screen.close();

        // a visitor has no work tab; the initial tab index opens the me tab
        TestSupport.server().setTopicOpen(false);
        TestSupport.login("erin");
        screen = new MainScreen(new Intent().putExtra(MainActivity.INITIAL_TAB_INDEX, MainActivity.TAB_ME_INDEX));
        pager = screen.view(R.id.view_pager_main);
        assertEquals(4, pager.getAdapter().getCount());
        // Without the work tab there are four pages, and TAB_ME_INDEX lands on page 3.
        assertEquals(3, pager.getCurrentItem());
        assertTrue(screen.view(R.id.tiiv_me).isSelected());
        assertEquals(View.GONE, visibility(R.id.rl_actionbar));
        waitFor(() -> topic.heard.size() == 2);
        // Unregistered here, the listener hears nothing from later tests.
        EventBus.getDefault().unregister(topic);
        assertFalse(topic.heard.get(1));
        assertFalse(screen.activity.topicActivated);
        // a visitor may not call
        screen.click(R.id.tiiv_chat);
        assertEquals(View.GONE, visibility(R.id.imgBtn_actionbar_call));
    }

    static Conversation conversation(Conversation.ConversationType type, String targetId) {
        // A one-element array lets the anonymous callback store its result. found[0] is read
        // straight after the call, so a callback that ran later would leave null. An error throws
        // AssertionError instead.
        Conversation[] found = new Conversation[1];
        RongIMClient.getInstance().getConversation(type, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                found[0] = conversation;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                throw new AssertionError(errorCode);
            }
        });
        return found[0];
    }

    /** The last broadcast with that action. */
    static Intent broadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans from the end, so the most recent broadcast with the action wins.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + action);
    }

    /** The app starts on a device of that maker. */
    static void madeBy(String manufacturer) {
        // MANUFACTURER is a static final field, so it is set by reflection, and BadgeHandler.init
        // runs afterwards to read the new value.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        BadgeHandler.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void chatsBadgeCountsUnreadInBandsAndDraggingItClearsThem() {
        // An htc maker, so the launcher count goes out as the htc shortcut broadcast checked
        // below.
        madeBy("htc");
        // twelve read group chats above bob's older unread message
        Message old = Message.obtain("u_bob", PRIVATE, TextMessage.obtain("hi"));
        old.setSenderUserId("u_bob");
        // A sent time of 1000 makes this message older than every group message received after it.
        old.setSentTime(1000);
        RongIMClient.getInstance().receiveMessage(old);
        for (int i = 0; i < 12; i++) {
            receive(GROUP, "g" + i, "u_carol", TextMessage.obtain("m" + i));
            // Each group chat is marked read right away, so only u_bob's message counts and the
            // badge shows 1.
            RongIMClient.getInstance().clearMessagesUnreadStatus(GROUP, "g" + i, null);
        }
        screen = new MainScreen(new Intent());
        waitFor(() -> "1".equals(screen.badge(R.id.tiiv_chat)));
        ListView chats = screen.view(R.id.rc_list);
        // On the first tap the selection is g11, the last group received; the second tap moves it
        // to u_bob, the only unread conversation.
        screen.click(R.id.tiiv_chat);
        assertEquals("g11", ((UIConversation) chats.getSelectedItem()).getConversationTargetId());
        screen.click(R.id.tiiv_chat);
        assertEquals("u_bob", ((UIConversation) chats.getSelectedItem()).getConversationTargetId());

        String robot = FeatureConfigManager.getInstance().getApprovalRobotId();
        receive(GROUP, "g_rd", "u_carol", TextMessage.obtain("one"));
        receive(GROUP, "g_rd", "u_david", TextMessage.obtain("two"));
        receive(PRIVATE, robot, robot, TextMessage.obtain("carol asks to join"));
        // secret chats are not counted here
        receive(ENCRYPTED, "u_bob", "u_bob", TextMessage.obtain("secret"));
        // 4 is 1 from u_bob, 2 from g_rd and 1 from the approval robot; the ENCRYPTED message is
        // left out.
        waitFor(() -> "4".equals(screen.badge(R.id.tiiv_chat)));
        // the launcher shows it too
        assertEquals(4, broadcast("com.htc.launcher.action.UPDATE_SHORTCUT").getIntExtra("count", -1));

        View remind = screen.view(R.id.tiiv_chat).findViewById(R.id.rce_tab_remind_text);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at y 10, then move and up at y 400: a 390-pixel drag downwards.
            int y = action == MotionEvent.ACTION_DOWN ? 10 : 400;
            remind.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        }
        waitFor(() -> screen.badge(R.id.tiiv_chat) == null);
        for (String target : new String[]{"u_bob", "g_rd", robot}) {
            // The conversation type is chosen from the id's g prefix.
            assertEquals(0, conversation(target.startsWith("g") ? GROUP : PRIVATE, target).getUnreadMessageCount());
        }

        // 1-99 as the number, 100-999 as 99+, more as the other text
        String many = str(R.string.rce_message_unread_count_99);
        String[] shown = {"99", many, many, str(R.string.rce_no_read_message)};
        int[] totals = {99, 100, 999, 1000};
        for (int i = 0; i < totals.length; i++) {
            // Each round sets one less than the target and receives one more. For example, 98 plus
            // 1 gives 99, shown as 99, while 999 plus 1 gives 1000, shown as the other text.
            conversation(PRIVATE, "u_bob").setUnreadMessageCount(totals[i] - 1);
            receive(PRIVATE, "u_bob", "u_bob", TextMessage.obtain("again"));
            // Copied into a local variable so the lambda can capture it.
            String expected = shown[i];
            waitFor(() -> expected.equals(screen.badge(R.id.tiiv_chat)));
        }
    }

    /**
     * Opens the add popup each time it is called and requires that it is showing.
     */
    private PopupWindow menu() {
        screen.click(R.id.imgBtn_actionbar_option_add);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private void menuItem(int id) {
        menu().getContentView().findViewById(id).performClick();
        waitFor(() -> true);
    }

    private String menuText(int id) {
        return ((TextView) menu().getContentView().findViewById(id)).getText().toString();
    }

    private static TextView title(ListView notices, int row) {
        // Builds a fresh row from the adapter with no view to reuse, rather than reading on-screen
        // children.
        return notices.getAdapter().getView(row, null, notices).findViewById(R.id.rce_notice_title);
    }

    /** Whether the notice list shows rows and none in bold (unread). */
    private static boolean allPlain(ListView notices) {
        for (int i = 0; i < notices.getAdapter().getCount(); i++) {
            if (title(notices, i).getTypefaceStyle() == Typeface.BOLD) {
                return false;
            }
        }
        // An empty list gives false, so a wait on allPlain also waits for rows to load.
        return notices.getAdapter().getCount() > 0;
    }

    @Test
    public void noticeAndFriendRequestBadgesAndTheNoticeMenu() {
        TestSupport.server().addNotice(MessageCenterFragment.TYPE_TODO, "Old todo", "Done");
        // Both notices exist before alice's login, so they start unread.
        TestSupport.server().addNotice(MessageCenterFragment.TYPE_NOTICE, "Old notice", "Seen");
        // carol logs in only to send a friend request, and then alice logs in again.
        TestSupport.login("carol");
        FriendTask.getInstance().requestFriend("u_alice", new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
            }
        });
        TestSupport.login("alice");
        screen = new MainScreen(new Intent());
        int requests = FriendTask.getInstance().getRequestUnReadCountFromDb();
        assertTrue(requests > 0);
        assertEquals(String.valueOf(requests), screen.badge(R.id.tiiv_contact));
        // On this tab a count of 100 shows the rce_no_read_message text, while the chat tab shows
        // 99+ for 100.
        EventBus.getDefault().post(new Event.FriendRequestEvent(100));
        waitFor(() -> str(R.string.rce_no_read_message).equals(screen.badge(R.id.tiiv_contact)));
        // the contacts tab's new friends row marks the requests read
        ListView contacts = (ListView) fragment(ContactFragment.class).getView();
        contacts.getChildAt(0).performClick();
        waitFor(() -> screen.badge(R.id.tiiv_contact) == null);

        // notices: all are marked read on both tabs through the menu, the rows then shown plain
        ListView notices = screen.view(R.id.rce_notice_list);
        screen.click(R.id.tiiv_message);
        // Marks read only the tab that is shown, which is why the notice tab is then selected and
        // marked read too.
        menuItem(R.id.tv_menu_read);
        waitFor(() -> allPlain(notices));
        screen.click(R.id.rce_notice_tab_notice);
        menuItem(R.id.tv_menu_read);
        waitFor(() -> allPlain(notices) && screen.badge(R.id.tiiv_message) == null);
        TestSupport.server().addNotice(MessageCenterFragment.TYPE_TODO, "Sign the report", "By Friday");
        TestSupport.server().addNotice(MessageCenterFragment.TYPE_NOTICE, "Holiday", "Office closed on Monday");
        TestSupport.server().addNotice(MessageCenterFragment.TYPE_NOTICE, "Fire drill", "At 10:00");
        screen.click(R.id.rce_notice_tab_todo);
        waitFor(() -> "3".equals(screen.badge(R.id.tiiv_message)) && notices.getCount() > 0
                && "Sign the report".equals(title(notices, 0).getText().toString()) && !allPlain(notices));

        // list and card view switch per tab
        assertEquals("列表消息", menuText(R.id.tv_menu_list));
        menuItem(R.id.tv_menu_list);
        View row = notices.getAdapter().getView(0, null, notices);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rce_notice_content).getVisibility());
        assertEquals("卡片消息", menuText(R.id.tv_menu_list));
        // menuText left the popup open, so it is dismissed before the next menu item.
        menu().dismiss();

        // marking the todos read leaves the two notices
        menuItem(R.id.tv_menu_read);
        waitFor(() -> "2".equals(screen.badge(R.id.tiiv_message)));
        screen.click(R.id.rce_notice_tab_notice);
        // Newest first: the notice added last is in row 0.
        waitFor(() -> "Fire drill".equals(title(notices, 0).getText().toString()));
        assertEquals("列表消息", menuText(R.id.tv_menu_list));
        // The notice tab kept its own mode, so its content stays hidden.
        assertEquals(View.GONE, notices.getAdapter().getView(0, null, notices).findViewById(R.id.rce_notice_content).getVisibility());
        menu().dismiss();
        menuItem(R.id.tv_menu_read);
        waitFor(() -> screen.badge(R.id.tiiv_message) == null);
    }

    @Test
    public void addMenuAndActionButtonsOpenTheirScreens() {
        screen = new MainScreen(new Intent());
        // items[i] is paired with screens[i], the activity that menu item must start.
        int[] items = {R.id.menuItemCreateGroup, R.id.menuItemAddFriend, R.id.menuItemStartScanning,
                R.id.menuItemCreatePIN, R.id.rceCampusCardPayment};
        Class<?>[] screens = {CreateGroupActivity.class, SearchFriendActivity.class, CaptureActivity.class,
                PinCreateActivity.class, RceWebViewActivity.class};
        for (int i = 0; i < items.length; i++) {
            menuItem(items[i]);
            Intent intent = screen.started(screens[i]);
            if (items[i] == R.id.rceCampusCardPayment) {
                assertEquals("https://campus.example/?id=63&state=0018", intent.getStringExtra(Const.URL));
            }
        }
        // Picking an item leaves no popup showing.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        screen.click(R.id.imgBtn_actionbar_call);
        screen.started(CallActivity.class);
        screen.click(R.id.fl_actionbar_secret);
        screen.started(SecretChatListActivity.class);
        screen.click(R.id.tiiv_contact);
        // On the contacts tab the add button starts the friend search instead of opening the menu.
        screen.click(R.id.imgBtn_actionbar_option_add);
        screen.started(SearchFriendActivity.class);
        screen.click(R.id.tiiv_message);
        screen.click(R.id.imgBtn_actionbar_search);
        screen.started(SearchMessageActivity.class);
    }

    @Test
    public void conversationClicksOpenApprovalsAndSecretChats() {
        screen = new MainScreen(new Intent());
        String robot = FeatureConfigManager.getInstance().getApprovalRobotId();
        receive(PRIVATE, robot, robot, TextMessage.obtain("carol asks to join"));
        waitFor(() -> true);
        ListView chats = screen.view(R.id.rc_list);
        // The position skips the header views, so this is the first conversation row, with id 0.
        chats.performItemClick(chats, chats.getHeaderViewsCount(), 0);
        screen.started(GroupJoinApprovalListActivity.class);

        // a destructive message from bob lists him, marked unread
        View dot = screen.view(R.id.img_unread_icon);
        TextMessage text = TextMessage.obtain("burn");
        text.setDestruct(true);
        receive(ENCRYPTED, "u_bob", "u_bob", text);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // The conversation click listener is called directly, and true means it handled the click
        // itself.
        UIConversation secret = UIConversation.obtain(screen.activity,
                conversation(ENCRYPTED, "u_bob"), false);
        assertTrue(RongContext.getInstance().getConversationListBehaviorListener()
                .onConversationClick(screen.activity, dot, secret));
        assertEquals("u_bob", screen.started(SecretChatActivity.class).getStringExtra(Const.TARGET_ID));
        // bob's mark is gone: the next count check hides the dot
        EventBus.getDefault().post(new SecretEvent.UnReadCountEvent());
        waitFor(() -> dot.getVisibility() == View.GONE);
    }

    private void fromServer(MessageContent content) {
        // Server control messages come as private messages whose target and sender are the
        // signed-in user's own id.
        receive(PRIVATE, "u_alice", "u_alice", content);
        waitFor(() -> true);
    }

    /** Waits for the prompt with that message and answers it positively when asked to. */
    private Dialog prompt(String message, boolean confirm) {
        // Matches the prompt's text, not just any showing dialog, so an earlier prompt is not
        // taken for this one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rce_prompt_message)).getText().toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (confirm) {
            dialog.findViewById(R.id.rce_prompt_positive).performClick();
            // Confirming is expected to finish the main screen, so the wait ends there.
            waitFor(() -> screen.activity.isFinishing());
        }
        return dialog;
    }

    @Test
    public void serverMessagesPromptAndEndTheSession() {
        screen = new MainScreen(new Intent());
        fromServer(RCEMultiClientMessage.obtain(RCEMultiClientMessage.PlatformType.WEB));
        fromServer(UserTypeChangedMessage.obtain("STAFF", ""));
        // A WEB multi-client message and a user type change with an empty name start nothing and
        // leave the screen running.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        assertFalse(screen.activity.isFinishing());
        fromServer(RCEMultiClientMessage.obtain(RCEMultiClientMessage.PlatformType.PC));
        screen.started(RCEMultiClientActivity.class);
        // A plain String posted on the bus is shown as a prompt with that text.
        EventBus.getDefault().post("Server is under maintenance");
        prompt("Server is under maintenance", false);
        // With a non-empty name, the screen finishes and a toast joins that name into a welcome
        // text.
        fromServer(UserTypeChangedMessage.obtain("STAFF", "Harbor Trading"));
        assertTrue(screen.activity.isFinishing());
        assertEquals("Welcome to Harbor Trading", ShadowToast.getTextOfLatestToast());
        screen.close();

        // the device is locked from the console: signed out and back to the login screen
        screen = new MainScreen(new Intent());
        fromServer(RCEDeviceMonitorMessage.obtain(RCEDeviceMonitorMessage.ActionType.LOCK));
        assertTrue(screen.activity.isFinishing());
        assertEquals(str(R.string.rce_equipment_has_been_locked), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.started(LoginActivity.class).getBooleanExtra(Const.LOGOUT, false));
        // An empty cookie shows the lock signed the user out.
        assertTrue(TextUtils.isEmpty(CacheTask.getInstance().getCookie()));
        screen.close();

        // the device is cleared: signed out, the chats gone too
        TestSupport.login("alice");
        receive(PRIVATE, "u_bob", "u_bob", TextMessage.obtain("hi"));
        screen = new MainScreen(new Intent());
        fromServer(RCEDeviceMonitorMessage.obtain(RCEDeviceMonitorMessage.ActionType.CLEAR));
        assertEquals(str(R.string.rce_equipment_has_been_cleared), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.started(LoginActivity.class).getBooleanExtra(Const.LOGOUT, false));
        assertTrue(TextUtils.isEmpty(CacheTask.getInstance().getCookie()));
        // Null means clearing the device also removed u_bob's conversation.
        assertNull(conversation(PRIVATE, "u_bob"));
    }

    @Test
    public void lostSessionsLeadToTheLoginScreen() {
        screen = new MainScreen(new Intent());
        receive(ENCRYPTED, "u_bob", "u_bob", TextMessage.obtain("secret"));
        // Ends the session as if another client had taken over.
        RongIMClient.getInstance().endSession(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        Dialog kicked = prompt(str(R.string.rce_login_on_other_device), false);
        // a block while the dialog shows asks nothing more
        RongIMClient.getInstance().endSession(ConnectionStatus.CONN_USER_BLOCKED);
        waitFor(() -> true);
        // The same dialog instance is still the latest, so the block opened no second prompt.
        assertTrue(kicked == ShadowDialog.getLatestDialog());
        prompt(str(R.string.rce_login_on_other_device), true);
        assertTrue(screen.started(LoginActivity.class).getBooleanExtra(Const.RE_LOGIN, false));
        // After the confirmed relogin, the ENCRYPTED conversation is gone.
        assertNull(conversation(ENCRYPTED, "u_bob"));
        screen.close();

        // a request without a login cookie: the expired login dialog signs out, the launcher badge gone
        madeBy("vivo");
        TestSupport.login("alice");
        screen = new MainScreen(new Intent());
        receive(PRIVATE, "u_bob", "u_bob", TextMessage.obtain("hi"));
        String badge = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";
        // One unread message from u_bob gives a launcher count of 1.
        waitFor(() -> broadcast(badge).getIntExtra("notificationNum", -1) == 1);
        AuthTask.getInstance().logout(null);
        screen.click(R.id.rce_notice_tab_todo);
        prompt("用户登录信息已过期", true);
        // The expired-login sign-out resets the launcher count to 0.
        assertEquals(0, broadcast(badge).getIntExtra("notificationNum", -1));
        assertTrue(screen.started(LoginActivity.class).getBooleanExtra(Const.LOGOUT, false));
        assertTrue((Boolean) SPUtils.get(screen.activity, "isFirst", false));
        // After sign-out, no registered extension module is a DefaultExtensionModule.
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            assertFalse(module instanceof DefaultExtensionModule);
        }
    }
}
