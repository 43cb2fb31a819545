package cn.altalor.rce.kit.ui.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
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
 * and calls the topic API to make the moments, comments and likes the tests work on.
 */
final class Topics {
    /** What a callback received. */
    static class Answer implements HttpUtils.DataCallBack<Object> {
        Object value;
        String error;
        boolean done;

        @Override
        public void onError(int code, String message) {
            error = message;
            done = true;
        }

        @Override
        public void onSuccess(Object objArr) {
            value = objArr;
            done = true;
        }
    }

    static String auth;

    private Topics() {
    }

    /**
     * Signs account in, then as MainActivity does: asks /topic/api/user/auth for the topic token,
     * keeps it under "topicAuth", and signs the moment module in with the cookie's value.
     */
    static void signIn(String account) {
        TestSupport.server();
        TestSupport.login(account);
        Context app = RuntimeEnvironment.getApplication();
        String cookie = CacheTask.getInstance().getCookie().split("=")[1];
        String userId = CacheTask.getInstance().getUserId();
        Answer answer = new Answer();
        HttpUtils.getInstance().post("/topic/api/user/auth", new Gson().toJson(row("cookie", cookie, "user_id", userId)), answer);
        TestSupport.waitFor(() -> answer.done);
        try {
            auth = new JSONObject(answer.value.toString()).getString("authorization");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        SPUtils.put(app, "topicAuth", auth);
        RongMomentKit.getInstance().initCookie(app, "rce-local-appkey", cookie, userId);
    }

    /**
     * Posts the keys and values to a topic API path as the signed-in user; returns the result.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> post(String path, Object... keysAndValues) {
        Answer answer = new Answer();
        HttpUtils.getInstance().postTopicApi(path, auth, new Gson().toJson(row(keysAndValues)), answer);
        TestSupport.waitFor(() -> answer.done);
        return (Map<String, Object>) answer.value;
    }

    /** Publishes a moment as the signed-in user; returns its uid. */
    static String publish(String content, Object... more) {
        Object[] all = new Object[more.length + 2];
        all[0] = "content";
        all[1] = content;
        System.arraycopy(more, 0, all, 2, more.length);
        return (String) post("/topic/api/moment/publish", all).get("momentsUid");
    }

    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** Waits until the list shows count rows; returns it. */
    static RecyclerView rows(View list, int count) {
        RecyclerView view = (RecyclerView) list;
        TestSupport.waitFor(() -> view.getAdapter() != null && view.getAdapter().getItemCount() == count);
        return view;
    }

    /** The view of the row at position, laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The topic home screen, opened the way the Me tab opens it. */
    static TopicActivity home() {
        return Robolectric.buildActivity(TopicActivity.class).setup().get();
    }

    /** Selects the tab named tagName; returns that tab's list. */
    static RecyclerView tab(TopicActivity activity, String tagName) {
        TabLayout tabs = activity.findViewById(R.id.tab_poly);
        TestSupport.waitFor(() -> tabs.getTabCount() > 0);
        int position = 0;
        while (!tagName.contentEquals(tabs.getTabAt(position).getText())) {
            position++;
        }
        tabs.getTabAt(position).select();
        String tag = "f" + position;
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.recycler_message);
    }

    /** A started screen's intent, which must be for the class. */
    static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
