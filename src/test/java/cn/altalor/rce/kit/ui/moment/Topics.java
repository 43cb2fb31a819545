package cn.altalor.rce.kit.ui.moment;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.rongcloud.rce.lib.CacheTask;
import io.rong.callkit.util.SPUtils;
import io.rongcloud.moment.kit.RongMomentKit;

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

    /** The list with this id under root, once it shows count rows. */
    static RecyclerView.Adapter<?> rows(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list.getAdapter();
    }
}
