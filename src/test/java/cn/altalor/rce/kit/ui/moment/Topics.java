package cn.altalor.rce.kit.ui.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.rongcloud.rce.lib.CacheTask;
import io.rong.callkit.util.SPUtils;
import io.rongcloud.moment.kit.RongMomentKit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the topic tests: signs a user in and takes the topic token the way MainActivity does,
 * calls the topic API for the moments, comments and likes the tests work on, and reads screens.
 */
final class Topics {
    static String auth;

    /** What a callback received. */
    static class Answer implements HttpUtils.DataCallBack<Object> {
        Object value;
        boolean done;

        @Override
        public void onError(int code, String message) {
            done = true;
        }

        @Override
        public void onSuccess(Object result) {
            value = result;
            done = true;
        }

        Object await() {
            TestSupport.waitFor(() -> done);
            return value;
        }
    }

    /**
     * Signs account in, then as MainActivity does: asks /topic/api/user/auth for the topic token,
     * keeps it under "topicAuth", and signs the moment module in with the cookie's value.
     */
    static void signIn(String account) throws Exception {
        TestSupport.server();
        TestSupport.login(account);
        Context app = RuntimeEnvironment.getApplication();
        String cookie = CacheTask.getInstance().getCookie().split("=")[1];
        String userId = CacheTask.getInstance().getUserId();
        Answer answer = new Answer();
        HttpUtils.getInstance().post("/topic/api/user/auth", new Gson().toJson(row("cookie", cookie, "user_id", userId)), answer);
        auth = new JSONObject(answer.await().toString()).getString("authorization");
        SPUtils.put(app, "topicAuth", auth);
        RongMomentKit.getInstance().initCookie(app, "rce-local-appkey", cookie, userId);
    }

    /** Posts the keys and values to a topic API path as the signed-in user. */
    static Map<?, ?> post(String path, Object... keysAndValues) {
        Answer answer = new Answer();
        HttpUtils.getInstance().postTopicApi(path, auth, new Gson().toJson(row(keysAndValues)), answer);
        Object value = answer.await();
        return value instanceof Map ? (Map<?, ?>) value : row("value", value);
    }

    /** Publishes a moment; returns its uid. */
    static String publish(String content, Object... more) {
        Object[] all = new Object[more.length + 2];
        all[0] = "content";
        all[1] = content;
        System.arraycopy(more, 0, all, 2, more.length);
        return (String) post("/topic/api/moment/publish", all).get("momentsUid");
    }

    /** Comments on a moment, or answers the reply target; returns the reply's uid. */
    static String comment(String moment, String content, Object... target) {
        return (String) post("/topic/api/reply/publish", "momentsUid", moment, "content", content,
                "targetUid", target.length == 0 ? "" : target[0]).get("replyUid");
    }

    static void like(String moment) {
        post("/topic/api/like/likeIt", "bizUid", moment, "bizType", 1, "type", true);
    }

    static List<?> rows(String path, Object... keysAndValues) {
        return (List<?>) post(path, keysAndValues).get("rows");
    }

    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** Starts the screen with the string extras given as names and values. */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static RecyclerView rows(View list, int count) {
        RecyclerView view = (RecyclerView) list;
        TestSupport.waitFor(() -> view.getAdapter() != null && view.getAdapter().getItemCount() == count);
        return view;
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    static String text(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A downward pull at the top of the list. */
    static void pull(RecyclerView list) {
        row(list, 0);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
        }
    }

    /** Selects the tab named name; returns the list its fragment shows. */
    static RecyclerView tab(FragmentActivity activity, int tabsId, String name) {
        TabLayout tabs = activity.findViewById(tabsId);
        TestSupport.waitFor(() -> tabs.getTabCount() > 0);
        int position = 0;
        while (!name.contentEquals(tabs.getTabAt(position).getText())) {
            position++;
        }
        tabs.getTabAt(position).select();
        String tag = "f" + position;
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View root = activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
        View list = root.findViewById(R.id.recycler_message);
        TestSupport.settle();
        return (RecyclerView) (list != null ? list : root.findViewById(R.id.recycler_list));
    }

    /** The intent of the screen started last, which must be of the class. */
    static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
