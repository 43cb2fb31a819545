package cn.altalor.rce.kit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.altalor.rce.kit.ui.login.LoginActivity;
import cn.altalor.rce.kit.ui.utils.Const;

/**
 * The launcher. With a cached login it signs in again from the cache and opens the main screen;
 * without one, or when the cache is refused (which clears it at once), it opens the login screen.
 */
public class SplashActivity extends BaseNoActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (TextUtils.isEmpty(CacheTask.getInstance().getUserId())) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            AuthTask.getInstance().loginWithCache();
            if (TextUtils.isEmpty(CacheTask.getInstance().getUserId())) {
                intent = new Intent(this, LoginActivity.class).putExtra(Const.RE_LOGIN, true);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }
}
