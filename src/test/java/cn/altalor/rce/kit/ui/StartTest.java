/*
 * Robolectric tests of the app's start path: the manifest launcher, the login screen and the login
 * check that BaseActivity runs on a push launch. Each test begins signed out, because setUp starts
 * the test server, logs out and waits until no user id is cached. Each test builds activities
 * directly with Robolectric, then reads the next intent each one started to see where it sent the
 * user. The order of steps within a test matters: a TestSupport.login call changes the cache, so a
 * screen built after it takes the signed-in branch, while one built before it took the signed-out
 * branch.
 */
package cn.altalor.rce.kit.ui;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher of the manifest, the login screen and BaseActivity's rule for when a
 * login is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Used to resolve the manifest's launch intent and to read the expected toast strings.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server is brought up before the logout, so any request the logout makes has
        // somewhere to go.
        TestSupport.server();
        AuthTask.getInstance().logout(null);
        // The wait accepts either null or empty, since either one means no login is left in the
        // cache.
        TestSupport.waitFor(() -> CacheTask.getInstance().getUserId() == null || CacheTask.getInstance().getUserId().isEmpty());
    }

    /**
     * Robolectric removes each intent from the queue as it is read, so two calls return two
     * different starts, and a call returns null once nothing is left.
     */
    private Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensLoginWithoutCachedLoginAndMainWithOne() {
        // This is the intent the package manager resolves as the launcher, so the test checks the
        // manifest rather than a class chosen by hand.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs the lifecycle through resume. With no cached login, the splash screen sends
        // the user to login and finishes itself.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), next(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Caches a login, so the second splash screen built from the same intent takes the branch
        // that opens MainActivity.
        TestSupport.login("carol");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPasswordThenSignsIn() {
        // The steps run in this order: an empty password field, then a wrong password, then the
        // right one. Each click is checked against its own result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = login.findViewById(R.id.rce_login_account);
        EditText password = login.findViewById(R.id.rce_login_password);

        account.setText("alice");
        login.findViewById(R.id.rce_login_button).performClick();
        // The empty-field check runs locally and shows its toast at once, so no wait is needed
        // here.
        assertEquals(app.getString(R.string.rce_login_empty_field), ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        login.findViewById(R.id.rce_login_button).performClick();
        // A wrong password is rejected by the server asynchronously, so the test waits until the
        // toast carries the server's error name.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().toString().contains("PASSWORD_WRONG"));
        // A failed login must not start any screen.
        assertNull(next(login));

        password.setText("alice123");
        login.findViewById(R.id.rce_login_button).performClick();
        // A successful login finishes the login screen after the asynchronous call returns. Only
        // then is the start of MainActivity in the queue.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("u_alice", CacheTask.getInstance().getUserId());
    }

    @Test
    public void pushLaunchNeedsALogin() {
        // The isFromPush=true query parameter is what makes BaseActivity demand a login.
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.altalor.rce.kit/conversation/private?isFromPush=true"));
        // Built with no cached login, the activity redirects to the splash screen and closes.
        BaseActivity noLogin = Robolectric.buildActivity(BaseActivity.class, push).setup().get();
        assertEquals(SplashActivity.class.getName(), next(noLogin).getComponent().getClassName());
        assertTrue(noLogin.isFinishing());

        // with a cached login it signs in again from the cache and stays
        TestSupport.login("bob");
        // Disconnects the IM client while the login stays cached, so the next activity has to
        // reconnect from the cache before the wait on CONNECTED can end.
        RongIMClient.getInstance().logout();
        BaseActivity cached = Robolectric.buildActivity(BaseActivity.class, push).setup().get();
        TestSupport.waitFor(() -> RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                .equals(RongIM.getInstance().getCurrentConnectionStatus()));
        assertFalse(cached.isFinishing());

        // not from push while connected: no login needed
        Intent notPush = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.altalor.rce.kit/conversation/private?isFromPush=false"));
        // With isFromPush=false, and the client still connected from the step above, nothing is
        // started and the activity stays open.
        BaseActivity plain = Robolectric.buildActivity(BaseActivity.class, notPush).setup().get();
        assertNull(next(plain));
        assertFalse(plain.isFinishing());
    }
}
