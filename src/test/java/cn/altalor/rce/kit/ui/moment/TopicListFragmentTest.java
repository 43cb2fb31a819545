package cn.altalor.rce.kit.ui.moment;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import io.rongcloud.moment.kit.activity.ScanPicturesActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TopicListFragmentTest {

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) Topics.row(list, position).findViewById(id)).getText().toString();
    }

    /** A downward pull at the top of the list. */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void pagesOfTenEmptyStateAndHotNewToggle() {
        String tag = TestSupport.server().addTag("Books");
        TestSupport.server().addTag("Music");
        Topics.signIn("bob");
        String first = Topics.publish("book 0", "tagUid", tag);
        for (int i = 1; i < 12; i++) {
            Topics.publish("book " + i, "tagUid", tag);
        }
        Topics.signIn("erin");
        Topics.post("/topic/api/like/likeIt", "bizUid", first, "bizType", 1, "type", true);
        TopicActivity activity = Topics.home();

        RecyclerView books = Topics.rows(Topics.tab(activity, "Books"), 10);
        assertEquals("book 11", text(books, 0, R.id.tv_content));
        books.scrollBy(0, 100000);
        Topics.rows(books, 12);
        books.scrollToPosition(0);
        pull(books);
        Topics.rows(books, 10);

        View toggle = ((View) books.getParent()).findViewById(R.id.iv_action);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        TestSupport.waitFor(() -> "book 0".equals(text(books, 0, R.id.tv_content)));

        RecyclerView music = Topics.rows(Topics.tab(activity, "Music"), 1);
        assertEquals(activity.getString(R.string.rcm_no_topic),
                ((TextView) ((ViewGroup) Topics.row(music, 0)).getChildAt(0)).getText().toString());
        View hotToggle = ((View) Topics.tab(activity, "热门").getParent()).findViewById(R.id.iv_action);
        assertEquals(View.GONE, hotToggle.getVisibility());
    }

    @Test
    public void likeDeleteOwnAndOpenDetailTopicAndImage() {
        String tag = TestSupport.server().addTag("Garden");
        Topics.signIn("bob");
        String roses = Topics.publish("my roses", "tagUid", tag, "topics", Arrays.asList("flowers"),
                "imgUrl", Arrays.asList("file:///none/rose1.png", "file:///none/rose2.png"));
        Topics.signIn("erin");
        Topics.publish("my tulips", "tagUid", tag);
        TopicActivity activity = Topics.home();
        RecyclerView list = Topics.rows(Topics.tab(activity, "Garden"), 2);

        assertEquals(View.VISIBLE, Topics.row(list, 0).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, Topics.row(list, 1).findViewById(R.id.iv_delete).getVisibility());
        Topics.row(list, 1).findViewById(R.id.tv_praise).performClick();
        TestSupport.waitFor(() -> "1".equals(text(list, 1, R.id.tv_praise)));
        Topics.row(list, 1).findViewById(R.id.tv_praise).performClick();
        TestSupport.waitFor(() -> "0".equals(text(list, 1, R.id.tv_praise)));

        Topics.row(list, 0).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rce_prompt_positive).performClick();
        Topics.rows(list, 1);

        Topics.row(list, 0).performClick();
        assertEquals(roses, Topics.started(activity, TopicDetailActivity.class).getStringExtra("momentUid"));
        TextView content = Topics.row(list, 0).findViewById(R.id.tv_content);
        assertEquals("#flowers# my roses", content.getText().toString());
        ClickableSpan[] spans = ((Spanned) content.getText()).getSpans(0, 1, ClickableSpan.class);
        spans[0].onClick(content);
        assertEquals("flowers", Topics.started(activity, SingleTopicActivity.class).getStringExtra("topicName"));
        ((ViewGroup) Topics.row(list, 0).findViewById(R.id.media_container)).getChildAt(1).performClick();
        assertEquals("file:///none/rose2.png", Topics.started(activity, ScanPicturesActivity.class).getStringExtra("image_uri_current"));
    }
}
