package cn.altalor.rce.kit.ui.moment;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import io.rong.eventbus.EventBus;

import static org.junit.Assert.assertEquals;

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

        TopicActivity activity = Topics.home();
        TabLayout tabs = activity.findViewById(R.id.tab_poly);
        TestSupport.waitFor(() -> tabs.getTabCount() == tags);
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        assertEquals("热门", tabs.getTabAt(0).getText());
        TestSupport.waitFor(() -> activity.findViewById(R.id.view_read).getVisibility() == View.VISIBLE);

        // the Travel tab lists nothing until moments are published under it and a CommentEvent comes
        View travel = Topics.tab(activity, "Travel");
        Topics.publish("a trip", "tagUid", tag);
        Topics.publish("another trip", "tagUid", tag);
        EventBus.getDefault().post(new MomentEvent.CommentEvent());
        Topics.rows(travel, 2);

        activity.findViewById(R.id.linear_search).performClick();
        Topics.started(activity, SearchTopicActivity.class);
        activity.findViewById(R.id.iv_add_publish).performClick();
        Topics.started(activity, PublishingNewsActivity.class);
        activity.findViewById(R.id.iv_portrait).performClick();
        Topics.started(activity, MyTopicActivity.class);
    }
}
