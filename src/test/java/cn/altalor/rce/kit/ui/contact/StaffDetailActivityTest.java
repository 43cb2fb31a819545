/*
 * Robolectric tests of StaffDetailActivity, the staff profile screen that holds one ViewPager page
 * per company of the shown person. The open helper builds the activity from an intent, waits until
 * the pager has an adapter, and leaves that activity in the page field for the assertions. The
 * detail and department helpers pull row texts out of a single pager page. The tests reach the
 * screen in several ways: from the contact list, from a chat portrait, or directly through a
 * targetId extra. They do so under different signed-in users, whose visibility rules decide which
 * chat, friend, phone and email actions appear.
 */
package cn.altalor.rce.kit.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.ui.contactx.organization.OrganizationMemberActivity;
import cn.altalor.rce.kit.ui.contactx.portal.ContactFragment;
import cn.altalor.rce.kit.ui.widget.ListItemTextView;
import cn.altalor.rce.kit.ui.widget.TabCrumbView;
import io.rong.imkit.RongIM;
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
public class StaffDetailActivityTest {

    /**
     * Holds the last activity built by open(). A later open() overwrites it, so a test that needs
     * an earlier screen keeps its own reference to it.
     */
    private Activity page;

    @Before
    public void setUp() {
        // Each test needs the server before it signs in or loads any staff entry.
        TestSupport.server();
    }

    /** Starts the screen the intent names and waits until its company pages are built. */
    private ViewPager open(Intent intent) {
        // setup() makes the screen visible, but the company pages arrive later. The adapter is set
        // only once they have been built.
        page = Robolectric.buildActivity(StaffDetailActivity.class, intent).setup().get();
        // The view is checked for null before the cast, so the condition can be polled safely
        // before the layout holds the pager.
        TestSupport.waitFor(() -> page.findViewById(R.id.multipleDetailInfo) != null
                && ((ViewPager) page.findViewById(R.id.multipleDetailInfo)).getAdapter() != null);
        return page.findViewById(R.id.multipleDetailInfo);
    }

    /**
     * The cast assumes the id names a ListItemTextView row, and any other view type throws. The
     * result is the text of the row's detail part, not its label.
     */
    private static String detail(View pageView, int rowId) {
        return ((ListItemTextView) pageView.findViewById(rowId)).getDetailTextView().getText().toString();
    }

    /**
     * Takes the pager child at index page, which these tests treat as that company's page. It then
     * takes the row-th entry of that page's department list and returns the text of its detail
     * view.
     */
    private static String department(ViewPager pager, int page, int row) {
        ViewGroup rows = pager.getChildAt(page).findViewById(R.id.layout_department_Info);
        return ((TextView) rows.getChildAt(row).findViewById(R.id.detail)).getText().toString();
    }

    @Test
    public void contactRowShowsOnePagePerCompany() {
        TestSupport.login("alice");
        // A bare FragmentActivity hosts the contact fragment, so clicking a row starts the detail
        // screen from the host. The test can then read that start.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactFragment contacts = ContactFragment.newInstance(false);
        // commitNow attaches the fragment at once, so requireView() on the next line already has a
        // view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commitNow();
        // The fragment's root view is its ListView.
        ListView list = (ListView) contacts.requireView();
        // The contact rows load asynchronously, and clicking position 0 before any row exists
        // would start nothing.
        TestSupport.waitFor(() -> list.getCount() > 0);
        list.performItemClick(list, 0, 0);
        // The detail screen is opened with exactly the intent the contact row produced, extras
        // included.
        ViewPager pager = open(shadowOf(host).getNextStartedActivity());

        assertEquals("Bobby", ((TextView) page.findViewById(R.id.rce_detail_name)).getText().toString());
        TabCrumbView crumbs = page.findViewById(R.id.tab_crumb_view);
        assertEquals(View.VISIBLE, crumbs.getVisibility());
        // The person belongs to two companies, so the adapter holds two pages and the crumb bar is
        // visible.
        assertEquals(2, pager.getAdapter().getCount());
        // The company name sits in the second child of each crumb piece.
        assertEquals("Lakeview Group", ((TextView) ((ViewGroup) crumbs.getPieceView(0)).getChildAt(1)).getText().toString());
        assertEquals("Mobile Team", department(pager, 0, 0));
        assertEquals("Sales", department(pager, 1, 0));
        View first = pager.getChildAt(0);
        assertEquals("13800000002", detail(first, R.id.liv_cellphone));
        assertEquals("N1002", detail(first, R.id.liv_staff_number));
        assertEquals("Mobile Team / Sales", detail(first, R.id.liv_depart));
        // Only the year-and-dot prefix is checked, so the test does not depend on the rest of the
        // formatted date.
        assertTrue(detail(first, R.id.liv_entry_time).startsWith("2020."));
        // The superior's name is resolved by a separate lookup that finishes later than the page.
        TestSupport.waitFor(() -> "Alice Chen".equals(detail(first, R.id.liv_superior)));
        // Company, department list, eight rows: depart, post, superior, name, number, mobile, email, entry time
        assertEquals(9 * (int) page.getResources().getDimension(R.dimen.rce_dimen_size_45), pager.getHeight());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rce_send_message_ll).getVisibility());
        page.findViewById(R.id.rce_profile_phone_ll).performClick();
        // The Phone button dials the cellphone shown on the first page.
        assertEquals("tel:13800000002", shadowOf(page).getNextStartedActivity().getDataString());

        // No mail app on the device: the toast says so.
        first.findViewById(R.id.liv_email).performClick();
        assertEquals(page.getString(R.string.rce_not_found_email), ShadowToast.getTextOfLatestToast());
        ((ViewGroup) first.findViewById(R.id.layout_department_Info)).getChildAt(0).performClick();
        Intent members = shadowOf(page).getNextStartedActivity();
        assertEquals(OrganizationMemberActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("d_rd_mobile", members.getStringExtra("organization_id"));
        // Clicking a crumb selects that company's page in the pager.
        crumbs.getPieceView(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void chatPortraitOpensAnExecutiveWithRulesApplied() {
        TestSupport.login("bob");
        // A message received from u_david gives the conversation an incoming message, and so a
        // left-side portrait to click.
        Message message = Message.obtain("u_david", Conversation.ConversationType.PRIVATE, TextMessage.obtain("hi"));
        message.setSenderUserId("u_david");
        RongIMClient.getInstance().receiveMessage(message);
        // The conversation is started from a plain host, so its intent can be taken from the
        // host's queue.
        Activity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RongIM.getInstance().startConversation(chat, Conversation.ConversationType.PRIVATE, "u_david", "David Wu");
        // visible() attaches the views, so the portrait can be found and clicked.
        Activity conversation = Robolectric.buildActivity(cn.altalor.rce.kit.ui.chat.ConversationActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().visible().get();
        // The message list fills asynchronously, so the portrait may not exist yet right after
        // setup.
        TestSupport.waitFor(() -> conversation.findViewById(io.rong.imkit.R.id.rc_left) != null);
        conversation.findViewById(io.rong.imkit.R.id.rc_left).performClick();
        // Clicking the portrait starts the detail screen, which is then opened from that intent.
        ViewPager pager = open(shadowOf(conversation).getNextStartedActivity());

        // An executive is no chat partner for bob, and his numbers stay masked.
        assertEquals(View.GONE, page.findViewById(R.id.rce_detail_chat).getVisibility());
        View first = pager.getChildAt(0);
        // The office phone shows a mask instead of the number, and the cellphone row is hidden
        // altogether.
        assertEquals("********", detail(first, R.id.liv_phone));
        assertEquals(View.GONE, first.findViewById(R.id.liv_cellphone).getVisibility());
        // The Phone button dials no number the page hides.
        page.findViewById(R.id.rce_profile_phone_ll).performClick();
        // Nothing is started, so no dial intent leaks the hidden number.
        assertNull(shadowOf(page).getNextStartedActivity());
        // With the crumb bar hidden, the company names are read from the department list instead.
        assertEquals(View.GONE, page.findViewById(R.id.tab_crumb_view).getVisibility());
        assertEquals("Lakeview Group", department(pager, 0, 0));
        assertEquals("General Office", department(pager, 0, 1));
    }

    @Test
    public void leavingBeforeTheCompaniesArriveIsHarmless() {
        TestSupport.login("alice");
        // The lifecycle is driven by hand, without setup(), so queued main-looper work runs only
        // when the test allows it.
        ActivityController<StaffDetailActivity> bob = Robolectric.buildActivity(StaffDetailActivity.class,
                new Intent().putExtra("targetId", "u_bob")).create().start().resume();
        // Bob's entry lands: his page is added and asks for his two companies.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Runs the page transaction queued by that task at once, so the pager view exists before
        // the screen is torn down.
        bob.get().getSupportFragmentManager().executePendingTransactions();
        // The pager is kept, so its adapter can still be checked after the activity is destroyed.
        ViewPager pager = bob.get().findViewById(R.id.multipleDetailInfo);
        // The user goes back before they arrive: nothing is built.
        bob.pause().stop().destroy();
        // Gives the late company answer a chance to be delivered. The null adapter below then
        // shows that the answer was dropped, not merely still pending.
        TestSupport.waitFor(() -> true);
        // Building pages for a destroyed screen would have set an adapter here.
        assertNull(pager.getAdapter());
    }

    @Test
    public void twoPagesInOneBackStackKeepTheirOwnStaff() {
        TestSupport.login("bob");
        // The first page's view is kept from the first screen before open() replaces the page
        // field.
        View alice = open(new Intent().putExtra("targetId", "u_alice")).getChildAt(0);
        Activity first = page;
        // A second detail screen, for another staff member, goes onto the same back stack.
        open(new Intent().putExtra("targetId", "u_erin"));
        alice.findViewById(R.id.liv_phone).performClick();
        // The first screen still dials alice's own number, so opening the second screen did not
        // overwrite the staff member the first one shows.
        assertEquals("tel:010-6000-0001", shadowOf(first).getNextStartedActivity().getDataString());
    }

    @Test
    public void friendRequestIsSentAndAccepted() {
        TestSupport.login("carol");
        View erin = open(new Intent().putExtra("targetId", "u_erin")).getChildAt(0);
        assertEquals("Erin Gao", detail(erin, R.id.liv_name));
        assertEquals("erin@stu.school.example", detail(erin, R.id.liv_email));
        Button friend = page.findViewById(R.id.rce_detail_friend_button);
        // carol and erin start as strangers, so the button offers to add a friend.
        assertEquals(page.getString(R.string.rce_detail_add_friend), friend.getText().toString());
        friend.performClick();
        // Sending the request is asynchronous. The button is disabled once the request has gone
        // out.
        TestSupport.waitFor(() -> !friend.isEnabled());

        TestSupport.login("erin");
        // The fromFriendRequestList extra makes the screen show the pending request with an accept
        // action.
        ViewPager pager = open(new Intent().putExtra("targetId", "u_carol").putExtra("fromFriendRequestList", true));
        Button accept = page.findViewById(R.id.rce_detail_friend_button);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rce_detail_friend_request).getVisibility());
        // A student mailbox gets no contact actions from a stranger.
        assertEquals(View.GONE, page.findViewById(R.id.rce_send_message_ll).getVisibility());
        // The independent sub-company shows the department alone.
        assertEquals("AI Team", department(pager, 0, 0));
        // Accepting turns the stranger into a friend. The chat action then appears, and the accept
        // button and request bar go away.
        accept.performClick();
        TestSupport.waitFor(() -> page.findViewById(R.id.rce_detail_chat).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, accept.getVisibility());
        assertFalse(page.findViewById(R.id.rce_detail_friend_request).isShown());
        // erin has a single company, so the pager holds one page.
        assertEquals(1, pager.getAdapter().getCount());
    }
}
