/*
 * Checks BadgeHandler's per-manufacturer launcher broadcasts. Each test overrides
 * Build.MANUFACTURER through reflection and calls BadgeHandler.init, then reads both the badge
 * count stored in shared preferences and the broadcasts captured by the shadow application.
 */
package cn.altalor.rce.kit.badge;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgeHandlerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a launch activity, so the launcher handlers know which icon to badge
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = "cn.altalor.rce.kit.ui.SplashActivity";
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(info.packageName, info.name));
        // The MAIN/LAUNCHER filter lets the package manager shadow resolve the registered activity
        // for a launcher query, which the className extra checked below relies on.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(info.packageName, info.name),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
    }

    /**
     * Reads the stored badge count, or -1 when nothing has been written yet.
     */
    private int stored() {
        return app.getSharedPreferences(BadgeHandler.TOTAL_UNREAD_COUNT, Context.MODE_PRIVATE).getInt(BadgeHandler.UNREAD_COUNT, -1);
    }

    @Test
    public void vivoManufacturerIgnoringCaseGetsTheCountAndPushAddsOne() {
        // Upper case on purpose: the test expects the manufacturer match to ignore case.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "VIVO");
        BadgeHandler.init(app);

        BadgeHandler.getInstance().updateBadgeCount(4);
        assertEquals(4, stored());
        // A push adds one to the stored count, so 4 becomes 5.
        BadgeHandler.getInstance().updatePushMessageCount();
        assertEquals(5, stored());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so any earlier ones from init or the first
        // update do not matter.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", last.getAction());
        assertEquals(5, last.getIntExtra("notificationNum", -1));
        assertEquals("cn.altalor.rce.kit.ui.SplashActivity", last.getStringExtra("className"));
    }

    @Test
    public void htcSendsTheNotificationAndTheShortcutBroadcasts() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "htc");
        BadgeHandler.init(app);
        // Cleared after init, so only the broadcasts sent by this update are counted.
        shadowOf(app).clearBroadcastIntents();
        BadgeHandler.getInstance().updateBadgeCount(2);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        // The second broadcast carries the shortcut count; the first one is not examined here.
        assertEquals("com.htc.launcher.action.UPDATE_SHORTCUT", sent.get(1).getAction());
        assertEquals(2, sent.get(1).getIntExtra("count", -1));
    }
}
