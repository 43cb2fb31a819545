package cn.altalor.rce.kit.ui.moment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import io.rong.eventbus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    @Test
    public void oneTabPerTagUnreadDotAndReloadOnCommentEvent() {
        String tag = TestSupport.server().addTag("Travel");
        TestSupport.server().addTag("Food");
        TestSupport.server().addTag("Sport");
        Topics.signIn("carol");
        String moment = Topics.publish("carol's first moment");
        Topics.signIn("david");
        Topics.post("/topic/api/reply/publish", "momentsUid", moment, "content", "nice");
        Topics.signIn("carol");
        int tags = ((List<?>) Topics.post("/topic/api/tag/query", "pageNo", 1, "pageSize", 20).get("rows")).size();

        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_poly);
        TestSupport.waitFor(() -> tabs.getTabCount() == tags);
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        assertEquals("热门", tabs.getTabAt(0).getText());
        TestSupport.waitFor(() -> activity.findViewById(R.id.view_read).getVisibility() == View.VISIBLE);

        // the Travel tab lists nothing until a moment is published under it and a CommentEvent comes
        int travel = tags - 3;
        assertEquals("Travel", tabs.getTabAt(travel).getText());
        tabs.getTabAt(travel).select();
        TestSupport.waitFor(() -> fragment(activity, travel) != null);
        Topics.publish("a trip", "tagUid", tag);
        Topics.publish("another trip", "tagUid", tag);
        EventBus.getDefault().post(new MomentEvent.CommentEvent());
        Topics.rows(fragment(activity, travel).getView(), R.id.recycler_message, 2);

        int[] buttons = {R.id.linear_search, R.id.iv_add_publish, R.id.iv_portrait};
        Class<?>[] screens = {SearchTopicActivity.class, PublishingNewsActivity.class, MyTopicActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    private static Fragment fragment(TopicActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }
}
