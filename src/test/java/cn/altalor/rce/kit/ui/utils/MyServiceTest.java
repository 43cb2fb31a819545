/*
 * Checks that building MainScreen starts MyService, and that running the started service stores a
 * token under "Token" in shared preferences.
 */
package cn.altalor.rce.kit.ui.utils;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.ui.MainScreen;
import io.rong.callkit.util.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    @Test
    public void theMainScreenStartsItAndItStoresTheToken() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.server();
        TestSupport.login("bob");
        // Preferences are cleared after login, so a token found later can only come from the
        // service.
        SPUtils.clear(app);
        new MainScreen(new Intent());
        // Robolectric only records the start, so the service is built and run explicitly below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // The host runs the started service.
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        // Waits until the stored Token differs from the empty default.
        TestSupport.waitFor(() -> !"".equals(SPUtils.get(app, "Token", "")));
    }
}
