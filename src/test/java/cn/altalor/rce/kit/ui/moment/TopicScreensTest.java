/*
 * Drives the topic screens end to end under Robolectric against the test server. Each test signs
 * users in and seeds tags, moments, comments and likes through the Topics helpers. It then opens a
 * screen and waits until its tabs, lists and unread dot show what the server holds. Taps are
 * checked by the intent the screen starts next, and paging by scrolling to the end and counting
 * adapter rows. Order of sign-ins matters: Topics keeps one topic token in a static field, so
 * every call after signIn acts as that user.
 */
package cn.altalor.rce.kit.ui.moment;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.ui.search.SearchBarView;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import io.rong.callkit.util.SPUtils;
import io.rong.eventbus.EventBus;
import io.rongcloud.moment.kit.activity.ScanPicturesActivity;

import static cn.altalor.rce.kit.TestSupport.waitFor;
import static cn.altalor.rce.kit.ui.moment.Topics.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicScreensTest {

    /**
     * Taps the positive button of the dialog shown last, accepting the prompt that a delete action
     * opens.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.rce_prompt_positive).performClick();
    }

    @Test
    public void homeHasOneTabPerTagUnreadDotAndReloadsOnCommentEvent() throws Exception {
        // Besides the three tags, david comments on carol's moment, which leaves carol an unread
        // message for when she opens the home screen.
        String tag = TestSupport.server().addTag("Travel");
        TestSupport.server().addTag("Food");
        TestSupport.server().addTag("Sport");
        signIn("carol");
        String moment = publish("carol's first moment");
        signIn("david");
        comment(moment, "nice");
        signIn("carol");
        // The expected tab count is read from the server's own tag query rather than fixed, and
        // the screen must show exactly that many tabs.
        int tags = rows("/topic/api/tag/query", "pageNo", 1, "pageSize", 20).size();

        TopicActivity activity = open(TopicActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab_poly);
        waitFor(() -> tabs.getTabCount() == tags);
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        // The unread dot has to appear because of david's comment.
        waitFor(() -> activity.findViewById(R.id.view_read).getVisibility() == View.VISIBLE);
        // iv_action is looked up in the list's parent, the tab page layout; on the 热门 page it
        // stays hidden.
        View hotToggle = ((View) tab(activity, R.id.tab_poly, "热门").getParent()).findViewById(R.id.iv_action);
        assertEquals(View.GONE, hotToggle.getVisibility());

        // Travel's list is kept while Food is selected. The two Travel moments published
        // afterwards must show up in that kept list once a CommentEvent is posted.
        RecyclerView travel = tab(activity, R.id.tab_poly, "Travel");
        tab(activity, R.id.tab_poly, "Food");
        publish("a trip", "tagUid", tag);
        publish("another trip", "tagUid", tag);
        EventBus.getDefault().post(new MomentEvent.CommentEvent());
        rows(travel, 2);

        // Each header button must start its own screen, paired by index across the two arrays:
        // search, publishing, and the user's own moments.
        int[] buttons = {R.id.linear_search, R.id.iv_add_publish, R.id.iv_portrait};
        Class<?>[] screens = {SearchTopicActivity.class, PublishingNewsActivity.class, MyTopicActivity.class};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            started(activity, screens[i]);
        }
    }

    @Test
    public void tagListPagesByTenShowsEmptyStateAndTogglesHotAndNew() throws Exception {
        // Twelve Books moments make one page of 10 plus 2 more. erin likes only the oldest, "book
        // 0", which is the row that leads once the order is switched.
        String tag = TestSupport.server().addTag("Books");
        TestSupport.server().addTag("Music");
        signIn("bob");
        String first = publish("book 0", "tagUid", tag);
        for (int i = 1; i < 12; i++) {
            publish("book " + i, "tagUid", tag);
        }
        signIn("erin");
        like(first);
        TopicActivity activity = open(TopicActivity.class);

        // The first page holds 10 rows, newest first, so "book 11" sits on top.
        RecyclerView books = rows(tab(activity, R.id.tab_poly, "Books"), 10);
        assertEquals("book 11", text(books, 0, R.id.tv_content));
        // Failures are armed on the moments query before the first scroll to the end. The list is
        // then scrolled up and down again and must still reach all 12 rows, so a failed page load
        // has to leave paging able to load again.
        TestSupport.server().failNext("/topic/api/moment/queryMoments", 2);
        books.scrollBy(0, 100000);
        TestSupport.settle();
        books.scrollBy(0, -10);
        books.scrollBy(0, 100000);
        rows(books, 12);
        // A CommentEvent reloads the tag list from its first page, so it drops back to 10 rows.
        EventBus.getDefault().post(new MomentEvent.CommentEvent());
        rows(books, 10);
        // A pull at the top also reloads page one. After settling, a new scroll to the end pages
        // up to 12 again.
        pull(books);
        TestSupport.settle();
        rows(books, 10);
        books.scrollBy(0, 100000);
        rows(books, 12);
        // The toggle sits beside the list in the page layout. Tapping it reloads page one in the
        // other order, where the liked "book 0" comes first.
        View toggle = ((View) books.getParent()).findViewById(R.id.iv_action);
        toggle.performClick();
        rows(books, 10);
        waitFor(() -> "book 0".equals(text(books, 0, R.id.tv_content)));

        // Music has no moments, so its list shows one row whose first child carries the
        // rcm_no_topic text.
        RecyclerView music = rows(tab(activity, R.id.tab_poly, "Music"), 1);
        assertEquals(activity.getString(R.string.rcm_no_topic), ((TextView) ((ViewGroup) row(music, 0)).getChildAt(0)).getText());
    }

    @Test
    public void tagListLikesDeletesOwnAndOpensDetailTopicAndImage() throws Exception {
        // bob publishes "my roses" with a topic and two images, then erin publishes "my tulips".
        // erin stays signed in while the screen is open.
        String tag = TestSupport.server().addTag("Garden");
        signIn("bob");
        String roses = publish("my roses", "tagUid", tag, "topics", Arrays.asList("flowers"),
                "imgUrl", Arrays.asList("file:///none/rose1.png", "file:///none/rose2.png"));
        signIn("erin");
        publish("my tulips", "tagUid", tag);
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<TopicActivity> controller = Robolectric.buildActivity(TopicActivity.class).setup();
        TopicActivity activity = controller.get();
        RecyclerView list = rows(tab(activity, R.id.tab_poly, "Garden"), 2);

        // Newest first, row 1 is bob's roses, so erin sees no delete icon on it.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_delete).getVisibility());
        // A like shows the count "1"; a second tap withdraws it and the label returns to "赞".
        click(list, 1, R.id.tv_praise);
        waitFor(() -> "1".equals(text(list, 1, R.id.tv_praise)));
        click(list, 1, R.id.tv_praise);
        waitFor(() -> "赞".equals(text(list, 1, R.id.tv_praise)));
        // Deleting erin's own tulips through the prompt leaves the roses as the only row.
        click(list, 0, R.id.iv_delete);
        confirm();
        rows(list, 1);

        row(list, 0).performClick();
        assertEquals(roses, started(activity, TopicDetailActivity.class).getStringExtra("momentUid"));
        TextView content = row(list, 0).findViewById(R.id.tv_content);
        // The topic is rendered as "#flowers#" ahead of the content. The clickable span at its
        // start opens SingleTopicActivity with that topic's name.
        assertEquals("#flowers# my roses", content.getText().toString());
        ((Spanned) content.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(content);
        assertEquals("flowers", started(activity, SingleTopicActivity.class).getStringExtra("topicName"));
        ((ViewGroup) row(list, 0).findViewById(R.id.media_container)).getChildAt(1).performClick();
        // Tapping the second image child opens the picture viewer at the second URL, so the tapped
        // index is carried through.
        assertEquals("file:///none/rose2.png", started(activity, ScanPicturesActivity.class).getStringExtra("image_uri_current"));
        // A like is left in flight while the screen is torn down, and settle then lets its answer
        // arrive after destroy.
        click(list, 0, R.id.tv_praise);
        controller.pause().stop().destroy();
        TestSupport.settle();
    }

    @Test
    public void oneTopicHasLatestAndHotTabs() throws Exception {
        signIn("carol");
        List<String> lilies = Collections.singletonList("lilies");
        // The old lily goes through post rather than publish so its whole answer is at hand,
        // including topicList with the created topic's uid.
        Map<?, ?> old = post("/topic/api/moment/publish", "content", "old lily", "topics", lilies);
        publish("new lily", "topics", lilies);
        publish("no topic here");
        // Only the old lily is liked, so it tops 热门 while the new one tops 最新. The moment without
        // a topic appears in neither, so both lists hold 2.
        like((String) old.get("momentsUid"));
        Object topic = ((List<?>) old.get("topicList")).get(0);

        SingleTopicActivity activity = open(SingleTopicActivity.class, "topicUid",
                (String) ((Map<?, ?>) topic).get("topicUid"), "topicName", "lilies");
        assertEquals("lilies", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("#lilies# new lily", text(rows(tab(activity, R.id.tab_topic, "最新"), 2), 0, R.id.tv_content));
        assertEquals("#lilies# old lily", text(rows(tab(activity, R.id.tab_topic, "热门"), 2), 0, R.id.tv_content));
    }

    @Test
    public void searchKeepsHistoryShowsTrendingAndHotTopicsAndResults() throws Exception {
        signIn("david");
        // History is emptied first so that earlier entries stored under topic_history cannot leak
        // into the assertions.
        SPUtils.put(RuntimeEnvironment.getApplication(), "topic_history", "");
        // Eleven wildlife moments, the quokka among them, let the results list page from 10 to 11.
        String quokka = publish("a quokka smiles", "topics", Collections.singletonList("wildlife"));
        for (int i = 0; i < 10; i++) {
            publish("wildlife moment " + i, "topics", Collections.singletonList("wildlife"));
        }
        SearchTopicActivity activity = open(SearchTopicActivity.class);
        RecyclerView trending = activity.findViewById(R.id.recycler_everyone);
        RecyclerView top = activity.findViewById(R.id.recycler_top);
        RecyclerView history = activity.findViewById(R.id.recycler_history);
        RecyclerView results = activity.findViewById(R.id.recycler_topic);
        // Both lists get their adapters once the trending and top topics have loaded.
        waitFor(() -> trending.getAdapter() != null && top.getAdapter() != null);
        assertEquals("wildlife", text(trending, 0, R.id.tv_tag));
        // The name at position 1 of the top list is read rather than hard-coded, and tapping its
        // container must open that same topic.
        String hottest = text(top, 1, R.id.tv_top_name);
        click(top, 1, R.id.layout_container);
        assertEquals(hottest, started(activity, SingleTopicActivity.class).getStringExtra("topicName"));

        SearchBarView bar = activity.findViewById(R.id.search_bar);
        EditText search = bar.getEditText();
        // Searching hides layout_search_container and lists the one moment whose text matches.
        search.setText("quokka");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_search_container).getVisibility());
        assertEquals("#wildlife# a quokka smiles", text(rows(results, 1), 0, R.id.tv_content));
        row(results, 0).performClick();
        assertEquals(quokka, started(activity, TopicDetailActivity.class).getStringExtra("momentUid"));
        // Clicking the bar's second child brings history back, now holding only the term just
        // searched.
        bar.getChildAt(1).performClick();
        assertEquals("quokka", text(rows(history, 1), 0, R.id.tv_tag));

        // Tapping a trending tag searches it. The first page holds 10 wildlife moments, and a
        // scroll to the end loads the 11th.
        click(trending, 0, R.id.tv_tag);
        rows(results, 10).scrollBy(0, 100000);
        rows(results, 11);
        bar.getChildAt(1).performClick();
        // History is newest first, so position 1 is the older "quokka", which finds its one moment
        // again.
        click(rows(history, 2), 1, R.id.tv_tag);
        rows(results, 1);
        search.setText("life");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // History is stored as one comma-terminated string, newest first. Tapping the stored
        // quokka neither duplicated it nor moved it to the front.
        assertEquals("life,wildlife,quokka,", SPUtils.get(activity, "topic_history", ""));
        // The delete icon asks first; once confirmed, the history list is empty.
        activity.findViewById(R.id.iv_search_delete).performClick();
        confirm();
        rows(history, 0);
    }

    @Test
    public void myMomentsPageLikeDeleteAndShowTheUnreadDot() throws Exception {
        signIn("frank");
        // Only frank's first moment has a topic, and erin's comment on it gives frank an unread
        // message.
        String first = publish("frank 0", "topics", Collections.singletonList("hiking"));
        for (int i = 1; i < 12; i++) {
            publish("frank " + i);
        }
        signIn("erin");
        comment(first, "hi frank");
        signIn("frank");
        ActivityController<MyTopicActivity> controller = Robolectric.buildActivity(MyTopicActivity.class).setup();
        MyTopicActivity activity = controller.get();
        View dot = activity.findViewById(R.id.view_read);
        RecyclerView list = rows(activity.findViewById(R.id.recycler_topic), 10);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // This is the same retry pattern as the tag list: failures are armed, the list is scrolled
        // to the end, back, and to the end again, and must still reach 12.
        TestSupport.server().failNext("/topic/api/moment/queryUserMoments", 2);
        list.scrollBy(0, 100000);
        TestSupport.settle();
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        rows(list, 12);

        // Position 11 is "frank 0", the oldest. The like shows as selected right after the tap,
        // and the server's own list must then report hasLiked on that moment.
        click(list, 11, R.id.tv_praise);
        assertTrue(row(list, 11).findViewById(R.id.tv_praise).isSelected());
        waitFor(() -> Boolean.TRUE.equals(((Map<?, ?>) mine().get(11)).get("hasLiked")));
        // Scrolling to row 0 and back to row 11 rebinds the row, which must still show the count 1
        // and the selected state.
        TestSupport.settle();
        row(list, 0);
        assertEquals("1", text(list, 11, R.id.tv_praise));
        assertTrue(row(list, 11).findViewById(R.id.tv_praise).isSelected());
        TextView content = row(list, 11).findViewById(R.id.tv_content);
        ((Spanned) content.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(content);
        assertEquals("hiking", started(activity, SingleTopicActivity.class).getStringExtra("topicName"));
        // Row 0 is frank's newest moment, so its delete icon shows. Deleting it leaves 11 rows
        // with "frank 10" on top, both on screen and on the server.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_delete).getVisibility());
        click(list, 0, R.id.iv_delete);
        confirm();
        rows(list, 11);
        assertEquals("frank 10", text(list, 0, R.id.tv_content));
        assertEquals(11, mine().size());

        // The message icon opens the message list. The message batch is then fetched as frank, and
        // pausing and resuming the screen rechecks unread state, which now hides the dot.
        activity.findViewById(R.id.iv_message).performClick();
        started(activity, MyMsgListActivity.class);
        post("/topic/api/message/batch");
        controller.pause().resume();
        waitFor(() -> dot.getVisibility() == View.GONE);
        pull(list);
        rows(list, 10);
        // After a pull back to 10 rows, dropRowsNext is armed on the user moments query, and the
        // scroll to the end must leave the list at 10.
        TestSupport.server().dropRowsNext("/topic/api/moment/queryUserMoments", 2);
        list.scrollBy(0, 100000);
        TestSupport.settle();
        rows(list, 10);
    }

    /**
     * Reads the signed-in user's moments straight from the server in one page of 20, enough to
     * hold all of frank's.
     */
    private static List<?> mine() {
        return rows("/topic/api/moment/queryUserMoments", "pageSize", 20);
    }

    @Test
    public void myMessagesPageOpenTheirMomentAndClearAll() throws Exception {
        // erin's moment gets her own comment, ten comments from bob, bob's answer to her comment,
        // and a comment bob then removes. david's like comes last, so it is the newest message.
        signIn("erin");
        String moment = publish("erin's moment", "imgUrl", Collections.singletonList("file:///none/e.png"));
        String own = comment(moment, "my own");
        signIn("bob");
        for (int i = 0; i < 10; i++) {
            comment(moment, "comment " + i);
        }
        comment(moment, "answer", own);
        Topics.Answer removed = new Topics.Answer();
        // The removal is sent through deleteTopicApi with the current token. await blocks until it
        // finishes, so the deletion happens before the like.
        HttpUtils.getInstance().deleteTopicApi("/topic/api/reply/remove", Topics.auth,
                Collections.singletonMap("uid", comment(moment, "oops")), removed);
        removed.await();
        signIn("david");
        like(moment);
        signIn("erin");

        MyMsgListActivity activity = open(MyMsgListActivity.class);
        // Newest first, the order is: the like, the deleted comment, the answer to erin, then
        // bob's comments from 9 down. That makes 13 messages, with 10 on the first page.
        RecyclerView list = rows(activity.findViewById(R.id.recycler_message), 10);
        waitFor(() -> "David Wu".equals(text(list, 0, R.id.tv_msg_name)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_msg_like).getVisibility());
        assertEquals("这条评论已删除", text(list, 1, R.id.tv_msg_delete));
        // The answer is prefixed with "回复@我：" because it targets erin's own comment.
        waitFor(() -> "回复@我：answer".equals(text(list, 2, R.id.tv_msg_content)));
        assertEquals("comment 9", text(list, 3, R.id.tv_msg_content));
        list.scrollBy(0, 100000);
        rows(list, 13);
        // The last row opens the detail of the moment the message belongs to.
        row(list, 12).performClick();
        assertEquals(moment, started(activity, TopicDetailActivity.class).getStringExtra("momentUid"));
        pull(list);
        rows(list, 10);
        // The scroll to the end runs with rows dropped from the batch answers and only has to
        // settle.
        TestSupport.server().dropRowsNext("/topic/api/message/batch", 2);
        list.scrollBy(0, 100000);
        TestSupport.settle();

        // Clearing empties the messages: the list falls to a single row, and the server's batch
        // total is 0, read as 0.0 because Gson parses JSON numbers as Double.
        activity.findViewById(R.id.tv_clear).performClick();
        rows(list, 1);
        assertEquals(0.0, post("/topic/api/message/batch").get("total"));
    }
}
