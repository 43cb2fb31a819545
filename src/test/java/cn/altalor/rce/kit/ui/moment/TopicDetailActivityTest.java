/*
 * Robolectric tests for the moment detail screen, which loads one moment by id, shows its comments
 * and likes in tabs and takes comments and replies through a CommentInputView. Data is prepared as
 * alice and the screen is opened as bob, so each test views another user's moment. Server helpers
 * make a page of likes come back without rows or make a call fail. Holding the server's monitor
 * delays every answer until the screen has been destroyed.
 */
package cn.altalor.rce.kit.ui.moment;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import io.rongcloud.moment.kit.views.CommentInputView;
import stub.server.StubServer;

import static cn.altalor.rce.kit.TestSupport.waitFor;
import static cn.altalor.rce.kit.ui.moment.Topics.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    /**
     * Text is set before the click so the send button posts it.
     */
    private static void send(CommentInputView input, String text) {
        input.getEditText().setText(text);
        input.findViewById(R.id.rcm_input_send).performClick();
    }

    @Test
    public void showsTheMomentTakesCommentsAndRepliesAndDeletesOwnComment() throws Exception {
        signIn("alice");
        // Alice publishes with one topic and two image urls; bob then views the moment.
        String moment = publish("hello detail", "topics", Arrays.asList("weekend"),
                "imgUrl", Arrays.asList("file:///none/a.png", "file:///none/b.png"));
        signIn("bob");
        TopicDetailActivity activity = open(TopicDetailActivity.class, "momentUid", moment);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> "Alice Chen".equals(text(root, R.id.tv_name)));
        TextView content = activity.findViewById(R.id.tv_content);
        // The topic is put before the content between hash signs, and the span at its start opens
        // the single-topic screen for that name.
        assertEquals("#weekend# hello detail", content.getText().toString());
        ((Spanned) content.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(content);
        assertEquals("weekend", started(activity, SingleTopicActivity.class).getStringExtra("topicName"));
        assertEquals(activity.getString(R.string.rcm_time_just_now), text(root, R.id.tv_time));
        // One grid child per image url.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.grid_picture)).getChildCount());

        activity.findViewById(R.id.tv_bottom_comment).performClick();
        CommentInputView input = activity.findViewById(R.id.comment_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        // A blank comment is sent first; only one comment row appears later, so the blank one is
        // not posted.
        send(input, " ");
        // 150 characters are typed, but the field keeps only 140.
        input.getEditText().setText(new String(new char[150]).replace('\0', 'x'));
        assertEquals(140, input.getEditText().length());
        send(input, "first comment");
        RecyclerView comments = rows(tab(activity, R.id.tab_detail, "评论"), 1);
        // The bottom bar counter becomes the comment count.
        waitFor(() -> "1".equals(text(root, R.id.tv_bottom_comment)));

        // Tapping a comment turns the input into a reply whose hint names that comment's author.
        row(comments, 0).performClick();
        waitFor(() -> "回复Bob Li".contentEquals(input.getEditText().getHint()));
        send(input, "an answer");
        // Back before the keyboard hides the input.
        input.getEditText().onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, input.getVisibility());
        // The reply is counted on the comment's row instead of being added as a new row.
        waitFor(() -> "共有1条回复".equals(text(comments, 0, R.id.tv_comment_reply)));
        click(comments, 0, R.id.tv_comment_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.rce_prompt_positive).performClick();
        // Confirming the prompt removes the only comment and sets the counter back to 0.
        rows(comments, 0);
        waitFor(() -> "0".equals(text(root, R.id.tv_bottom_comment)));
    }

    @Test
    public void likeAndUnlikeReloadTheLikesAndTheReplySheetPages() throws Exception {
        signIn("alice");
        String moment = publish("a busy moment");
        // Ten comments come before the root comment, so it is the eleventh and shows only after
        // scrolling.
        for (int i = 0; i < 10; i++) {
            comment(moment, "comment " + i);
        }
        String comment = comment(moment, "root comment");
        signIn("bob");
        // Bob adds 21 replies to the root comment, which the comment row and the reply sheet
        // count.
        for (int i = 0; i < 21; i++) {
            comment(moment, "reply " + i, comment);
        }
        TopicDetailActivity activity = open(TopicDetailActivity.class, "momentUid", moment);
        View root = activity.getWindow().getDecorView();
        RecyclerView comments = rows(tab(activity, R.id.tab_detail, "评论"), 10);
        RecyclerView likes = tab(activity, R.id.tab_detail, "赞");
        // The second page of likes comes back without rows.
        TestSupport.server().dropRowsNext("/topic/api/like/queryLikes", 2);
        activity.findViewById(R.id.tv_bottom_praise).performClick();
        waitFor(() -> "1".equals(text(root, R.id.tv_bottom_praise)));
        // After the like the list holds one row, bob's.
        assertEquals("Bob Li", text(rows(likes, 1), 0, R.id.tv_praise_name));
        activity.findViewById(R.id.tv_bottom_praise).performClick();
        waitFor(() -> "赞".equals(text(root, R.id.tv_bottom_praise)));
        // Unliking empties the list again and puts the label back on the counter.
        rows(likes, 0);

        tab(activity, R.id.tab_detail, "评论");
        // Scrolling to the end loads the next page, which holds the root comment.
        comments.scrollBy(0, 100000);
        // Row 10 is the root comment, showing its 21 replies.
        assertEquals("共有21条回复", text(rows(comments, 11), 10, R.id.tv_comment_reply));
        click(comments, 10, R.id.tv_comment_reply);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet opens with all 21 replies.
        RecyclerView replies = rows(sheet.findViewById(R.id.rv_pop_reply), 21);
        // A reply from the sheet reloads the comments from page 1, where this one is no longer.
        sheet.findViewById(R.id.tv_reply_edit).performClick();
        send(sheet.findViewById(R.id.reply_input), "one more");
        // After the reply, comments are back to a first page of 10 and the sheet still shows 21
        // until it is scrolled to 23 rows.
        rows(comments, 10);
        rows(replies, 21);
        replies.scrollBy(0, 100000);
        rows(replies, 23);
        // The sheet closed before the answer to a reply stays closed.
        sheet.findViewById(R.id.tv_reply_edit).performClick();
        send(sheet.findViewById(R.id.reply_input), "and bye");
        sheet.findViewById(R.id.iv_close).performClick();
        TestSupport.settle();
        // assertSame shows the late answer opened no new dialog.
        assertSame(sheet, ShadowDialog.getLatestDialog());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void answersComingAfterTheScreenClosedAreDropped() throws Exception {
        signIn("alice");
        String moment = publish("a short visit");
        // The inner call creates the comment, and its uid is passed to answer it, so the comment
        // has one reply.
        comment(moment, "an answer", comment(moment, "a comment"));
        signIn("bob");
        ActivityController<TopicDetailActivity> screen = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("momentUid", moment)).setup();
        RecyclerView comments = rows(tab(screen.get(), R.id.tab_detail, "评论"), 1);
        StubServer server = TestSupport.server();
        // The next likes query fails, so an error answer is also among those arriving after the
        // screen is gone.
        server.failNext("/topic/api/like/queryLikes", 1);
        // The stand-in serves one call at a time: holding it keeps the answers back until the
        // screen is gone.
        synchronized (server) {
            // Opening the reply sheet and selecting the likes tab both start requests that cannot
            // be answered yet.
            click(comments, 0, R.id.tv_comment_reply);
            ((TabLayout) screen.get().findViewById(R.id.tab_detail)).getTabAt(1).select();
            // Waits until the likes fragment, tagged f1, has a view, so its request has been made.
            waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("f1") != null
                    && screen.get().getSupportFragmentManager().findFragmentByTag("f1").getView() != null);
            // The screen is paused, stopped and destroyed while every answer is still held.
            screen.pause().stop().destroy();
        }
        TestSupport.settle();
        // After the held answers are delivered no dialog has been shown, so the reply sheet's late
        // answer was dropped.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
