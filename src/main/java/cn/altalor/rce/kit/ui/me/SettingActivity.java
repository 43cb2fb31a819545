/*
 * Settings screen with a sign-out row. A tap logs out through AuthTask and then opens the login
 * screen with the LOGOUT extra, which makes that screen show its logged-out hint.
 */
package cn.altalor.rce.kit.ui.me;

import android.content.Intent;
import android.os.Bundle;

import cn.rongcloud.rce.lib.AuthTask;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.login.LoginActivity;
import cn.altalor.rce.kit.ui.utils.Const;
import cn.altalor.rce.kit.ui.widget.CommonTextView;

/**
 * Settings, opened from the "me" tab: its sign-out row ends the session and opens the login
 * screen.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_setting);
        ((CommonTextView) findViewById(R.id.rce_setting_logout)).setOnViewClickListener(row -> {
            // With a null callback, the result of logout is not awaited before the login screen
            // opens.
            AuthTask.getInstance().logout(null);
            // NEW_TASK together with CLEAR_TASK empties the task, so Back cannot reach screens of
            // the ended session.
            startActivity(new Intent(this, LoginActivity.class).putExtra(Const.LOGOUT, true)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_setting_title);
    }
}
