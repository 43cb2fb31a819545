/*
 * Tests CreateSecretChatActivity with bob signed in and u_david always passed as uncheckable.
 * Picking a contact from the friends list or from a search, or arriving from a private chat,
 * finishes the activity, starts the chat with that target and stores the target in the saved id
 * list only once. Refused targets leave the activity open and store nothing. A refused
 * encrypted-session request shows a toast, while a later accepted one still opens the chat.
 */
package cn.altalor.rce.kit.secretchat;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.secretchat.activity.CreateSecretChatActivity;
import cn.altalor.rce.kit.ui.search.SearchBarView;
import cn.altalor.rce.kit.ui.utils.Const;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateSecretChatTest {

    @Before
    public void setUp() {
        // Every test starts signed in as bob, whose friends and directory produce the labels
        // expected below.
        SecretChats.signIn("bob");
    }

    /**
     * A non-null target turns the intent into the from-private-chat entry, which handles that
     * target directly, with no pick list involved.
     */
    private static CreateSecretChatActivity open(String fromPrivateChatWith) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateSecretChatActivity.class)
                .putStringArrayListExtra(CreateSecretChatActivity.UNCHECKABLE_IDS, new ArrayList<>(Collections.singletonList("u_david")));
        if (fromPrivateChatWith != null) {
            intent.setAction(CreateSecretChatActivity.FROM_PRIVATE_CHAT_ACTION).putExtra(Const.TARGET_ID, fromPrivateChatWith);
        }
        CreateSecretChatActivity activity = Robolectric.buildActivity(CreateSecretChatActivity.class, intent).setup().get();
        // One looper round lets the screen's first loads post their results.
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /** Taps the row starting with the label in the pick list on screen; gives all rows' labels. */
    private static String pick(CreateSecretChatActivity activity, String label) {
        // The pick list lives in the first fragment, which is added asynchronously, so the test
        // waits for it before reading its view.
        TestSupport.waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        TestSupport.waitFor(() -> list.getCount() > 0);
        StringBuilder labels = new StringBuilder();
        // Stays -1 when no label matches. When several rows match, the last one wins; for example,
        // "Frank" in the second of two rows gives 1.
        int tapped = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String row = String.valueOf(list.getItemAtPosition(i));
            // Labels are joined with ", " in list order, which is the string the tests compare
            // against.
            labels.append(i > 0 ? ", " : "").append(row);
            tapped = row.startsWith(label) ? i : tapped;
        }
        // Position and id are passed the same index, and no row view is needed for the click.
        list.performItemClick(null, tapped, tapped);
        TestSupport.waitFor(activity::isFinishing);
        return labels.toString();
    }

    private static void assertOpensChatWith(CreateSecretChatActivity activity, String targetId) {
        assertTrue(activity.isFinishing());
        assertEquals(targetId, shadowOf(activity).getNextStartedActivity().getStringExtra(Const.TARGET_ID));
    }

    @Test
    public void pickingSomeoneStoresTheChatOnceAndOpensIt() {
        // Bob's friends, without the file transfer robot.
        CreateSecretChatActivity byFriends = open(null);
        byFriends.findViewById(R.id.rce_pick_my_friends).performClick();
        // Each label is the name, followed by " · " and the title when there is one.
        assertEquals("Alice Chen · Engineering Manager, Frank Zhou · Sales Lead", pick(byFriends, "Frank"));
        assertOpensChatWith(byFriends, "u_frank");

        // Found by search, without bob himself and david (an executive bob is no friend of).
        CreateSecretChatActivity bySearch = open(null);
        SearchBarView searchBar = bySearch.findViewById(R.id.rce_pick_search_bar);
        searchBar.getEditText().setText("i");
        // The query runs when the search action is sent to the edit text.
        searchBar.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Alice Chen · Engineering Manager, Erin Gao", pick(bySearch, "Erin"));
        assertOpensChatWith(bySearch, "u_erin");

        // Arriving from a private chat with frank opens his chat at once, and does not store him a
        // second time.
        assertOpensChatWith(open("u_frank"), "u_frank");
        // The stored JSON keeps frank, then erin, in pick order, each with hasNewMessage false.
        assertEquals("{\"ids\":[{\"id\":\"u_frank\",\"hasNewMessage\":false},{\"id\":\"u_erin\",\"hasNewMessage\":false}]}",
                SecretChats.storedIds());
    }

    @Test
    public void oneselfEmptyIdsAndExecutivesWhoAreNoFriendsAreRefused() {
        // Bob himself, an empty id and a non-friend executive: each is refused without finishing
        // the screen or starting anything.
        for (String targetId : new String[]{"u_bob", "", "u_david"}) {
            CreateSecretChatActivity activity = open(targetId);
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // An empty string means no ids were ever stored.
        assertEquals("", SecretChats.storedIds());
    }

    @Test
    public void sessionRequestAnsweredNoShowsTheFailure() {
        CreateSecretChatActivity activity = open(null);
        // A request to bob himself is answered no, so the failure toast shows and the screen stays
        // open. The request to carol then succeeds and opens her chat.
        RongIMClient.getInstance().startEncryptedSession("u_bob");
        assertEquals(activity.getString(R.string.rce_secret_create_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        RongIMClient.getInstance().startEncryptedSession("u_carol");
        assertOpensChatWith(activity, "u_carol");
    }
}
