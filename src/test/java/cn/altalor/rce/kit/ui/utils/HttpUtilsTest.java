/*
 * Checks HttpUtils against the test server. Results must reach DataCallBack on the main thread,
 * parsed into the callback's type. A request without a cookie must post one ReLoginEvent and still
 * report the server's error code. HTTP failures and an empty body must go to onError, and the
 * OkHttp client must time out after 30 s. Each request fills an Answer from either callback, and
 * the test waits until it has arrived.
 */
package cn.altalor.rce.kit.ui.utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.bean.TopicTagBean;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import io.rong.eventbus.EventBus;
import io.rongcloud.moment.lib.RongMomentClient;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /** What a callback received: a value, or an error code and message. */
    static class Answer<T> {
        /**
         * Set by onSuccess. A null result leaves arrived false, so a null result never counts as
         * an answer.
         */
        T value;
        Integer code;
        String message;

        /**
         * code is boxed so that an error whose code is 0 still counts as arrived.
         */
        boolean arrived() {
            return value != null || code != null;
        }

        void error(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /** Counts ReLoginEvents; the event bus calls onEvent by name. */
    public static class ReLoginCounter {
        int count;

        /**
         * EventBus finds this public onEvent by its name and parameter type.
         */
        public void onEvent(ReLoginEvent event) {
            count++;
        }
    }

    @Before
    public void setUp() {
        // Only the server is prepared here; each test signs in or out by itself.
        TestSupport.server();
    }

    @Test
    public void tokenAndWrappedResultsArriveOnTheMainThread() {
        TestSupport.login("alice");
        final Answer<TokenBean> token = new Answer<>();
        HttpUtils.getInstance().get("/api/apps/getLdapToken", new HttpUtils.DataCallBack<TokenBean>() {
            @Override
            public void onError(int code, String message) {
                token.error(code, message);
            }

            @Override
            public void onSuccess(TokenBean result) {
                // The callback must run on the main looper; a result delivered on another thread
                // fails this assertion.
                assertTrue(android.os.Looper.myLooper() == android.os.Looper.getMainLooper());
                token.value = result;
            }
        });
        TestSupport.waitFor(token::arrived);
        assertFalse(token.value.getResult().isEmpty());

        // The topic token comes from /topic/api/user/auth, given the cookie and user id, and is
        // then passed separately to postTopicApi.
        Map<String, Object> body = new HashMap<>();
        body.put("cookie", cn.rongcloud.rce.lib.CacheTask.getInstance().getCookie());
        body.put("user_id", "u_alice");
        final Answer<Object> auth = new Answer<>();
        HttpUtils.getInstance().post("/topic/api/user/auth", body, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onError(int code, String message) {
                auth.error(code, message);
            }

            @Override
            public void onSuccess(Object result) {
                auth.value = result;
            }
        });
        TestSupport.waitFor(auth::arrived);
        String topicToken = String.valueOf(((Map<?, ?>) auth.value).get("authorization"));

        final Answer<TopicTagBean> tags = new Answer<>();
        // The body here is a raw JSON string, and the answer is parsed into TopicTagBean, whose
        // first row must carry a tag name.
        HttpUtils.getInstance().postTopicApi("/topic/api/tag/query", topicToken, "{}", new HttpUtils.DataCallBack<TopicTagBean>() {
            @Override
            public void onError(int code, String message) {
                tags.error(code, message);
            }

            @Override
            public void onSuccess(TopicTagBean result) {
                tags.value = result;
            }
        });
        TestSupport.waitFor(tags::arrived);
        assertNotNull(tags.value.getRows().get(0).getTagName());
    }

    @Test
    public void withoutCookieReLoginIsPostedAndTheServerStillAnswers() {
        // Logout clears the cookie; the wait accepts either a null or an empty cookie.
        AuthTask.getInstance().logout(null);
        TestSupport.waitFor(() -> cn.rongcloud.rce.lib.CacheTask.getInstance().getCookie() == null
                || cn.rongcloud.rce.lib.CacheTask.getInstance().getCookie().isEmpty());
        ReLoginCounter counter = new ReLoginCounter();
        // The counter is registered only around this one request, so it counts only the
        // ReLoginEvents that request posts.
        EventBus.getDefault().register(counter);
        final Answer<GsonBaseInfo> answer = new Answer<>();
        HttpUtils.getInstance().get("/api/unify/notice/notRead", new HttpUtils.DataCallBack<GsonBaseInfo>() {
            @Override
            public void onError(int code, String message) {
                answer.error(code, message);
            }

            @Override
            public void onSuccess(GsonBaseInfo result) {
                answer.value = result;
            }
        });
        TestSupport.waitFor(answer::arrived);
        EventBus.getDefault().unregister(counter);
        // Exactly one ReLoginEvent is posted, and the server's 40100 still reaches onError.
        assertEquals(1, counter.count);
        assertEquals(40100, (int) answer.code);
    }

    @Test
    public void requestsWithoutBodyGoOutAndHttpErrorBodyIsReadAsBaseInfo() throws ReflectiveOperationException, IOException {
        // delete, put and post here take only a path and a callback, so each goes out without a
        // body.
        List<BiConsumer<String, HttpUtils.DataCallBack<Object>>> requests = Arrays.asList(
                HttpUtils.getInstance()::delete, HttpUtils.getInstance()::put, HttpUtils.getInstance()::post);
        for (BiConsumer<String, HttpUtils.DataCallBack<Object>> request : requests) {
            final Answer<Object> answer = new Answer<>();
            request.accept("/api/no/such/path", new HttpUtils.DataCallBack<Object>() {
                @Override
                public void onError(int code, String message) {
                    answer.error(code, message);
                }

                @Override
                public void onSuccess(Object result) {
                    answer.value = result;
                }
            });
            TestSupport.waitFor(answer::arrived);
            // The status and the text "not found" come from the error body, read as base info.
            assertEquals(404, (int) answer.code);
            assertEquals("not found", answer.message);
        }
        // A successful status with an empty body (an empty file of the moment service) is a data error.
        String empty = RongMomentClient.getInstance().uploadFile("empty.txt", "text/plain", new byte[0]);
        final Answer<Object> blank = new Answer<>();
        // The upload URL is made relative by cutting off the server's base URL, because get takes
        // a path.
        HttpUtils.getInstance().get(empty.substring(TestSupport.server().url().length()), new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onError(int code, String message) {
                blank.error(code, message);
            }

            @Override
            public void onSuccess(Object result) {
                blank.value = result;
            }
        });
        TestSupport.waitFor(blank::arrived);
        // A successful status with nothing to parse ends in onError with code -1.
        assertEquals(-1, (int) blank.code);
        // A server that does not answer is given up on after 30 s.
        Field client = HttpUtils.class.getDeclaredField("mClient");
        client.setAccessible(true);
        OkHttpClient okHttpClient = (OkHttpClient) client.get(HttpUtils.getInstance());
        assertEquals(30000, okHttpClient.readTimeoutMillis());
        assertEquals(30000, okHttpClient.connectTimeoutMillis());
        assertEquals(30000, okHttpClient.writeTimeoutMillis());
    }
}
