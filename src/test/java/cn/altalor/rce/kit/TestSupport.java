package cn.altalor.rce.kit;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.LoginInfo;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one stand-in server for the whole run (HttpUtils reads its address once),
 * and a wait that keeps the main looper running while background work finishes.
 */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /**
     * Starts the stand-in server once and points the app at it through the rce.server setting.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("rce.server", server.url());
        }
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
     * Runs the main looper until the condition holds, failing after five seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
