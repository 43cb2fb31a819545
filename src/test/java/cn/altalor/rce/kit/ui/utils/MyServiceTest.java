package cn.altalor.rce.kit.ui.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.altalor.rce.kit.TestSupport;
import io.rong.callkit.util.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    @Test
    public void startFetchesTheTokenAndStoresIt() {
        TestSupport.server();
        TestSupport.login("bob");
        SPUtils.clear(RuntimeEnvironment.getApplication());
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> !"".equals(SPUtils.get(RuntimeEnvironment.getApplication(), "Token", "")));
    }
}
