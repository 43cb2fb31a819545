package cn.altalor.rce.kit;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.LoginInfo;
import io.rongcloud.moment.lib.RongMomentClient;
import okhttp3.OkHttpClient;

import stub.server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one stand-in server for each Robolectric sandbox (HttpUtils reads its
 * address once), and waits that keep the main looper running while background work finishes.
 */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /**
     * Starts the stand-in server once and points the app at it through the rce.server setting.
     * Each Robolectric sandbox has its own copy of this class, and so its own server; the setting
     * is the JVM's, so it is pointed at this one on every call.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty("rce.server", server.url());
        return server;
    }

    /**
     * Signs in with an account of the stand-in directory (its password is the name plus "123").
     */
    public static void login(String account) {
        final AtomicBoolean done = new AtomicBoolean();
        AuthTask.getInstance().login(account, account + "123", new SimpleResultCallback<LoginInfo>() {
            @Override
            public void onSuccessOnUiThread(LoginInfo loginInfo) {
                done.set(true);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                throw new AssertionError("login failed: " + errorCode);
            }
        });
        waitFor(done::get);
    }

    /**
     * Runs the main looper until neither HTTP client of the app has a call in flight, before or
     * after the round, so every answer has landed.
     */
    public static void settle() {
        waitFor(() -> {
            boolean quiet = running() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            return quiet && running() == 0;
        });
    }

    private static int running() {
        return running(HttpUtils.getInstance(), "mClient") + running(RongMomentClient.getInstance(), "httpClient");
    }

    private static int running(Object owner, String field) {
        try {
            Field client = owner.getClass().getDeclaredField(field);
            client.setAccessible(true);
            return ((OkHttpClient) client.get(owner)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds after it, failing after 500 rounds of 10 ms
     * (at least five seconds). It counts rounds: the sandbox's clock is Robolectric's, not the wall's.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in time");
    }
}
