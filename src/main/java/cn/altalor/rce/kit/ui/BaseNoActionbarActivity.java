/*
 * Plain activity without the shared title bar frame; its only change is wrapping the base context
 * through RongConfigurationManager.
 */
package cn.altalor.rce.kit.ui;

import android.app.Activity;
import android.content.Context;

import io.rong.imkit.RongConfigurationManager;

public class BaseNoActionbarActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

}
