/*
 * Signs the user in. login checks both fields, disables the button and calls AuthTask.login. Its
 * callback either opens MainActivity and finishes this screen, or re-enables the button and toasts
 * the error code's name. onCreate reads the launch extras once, and RE_LOGIN is tested first, so
 * when both extras are true the stale login is dropped and the re-login hint wins.
 */
package cn.altalor.rce.kit.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.MainActivity;
import cn.altalor.rce.kit.ui.utils.Const;

/**
 * Sign-in with account and password through AuthTask; a success opens the main screen. Opened
 * with Const.RE_LOGIN (session taken over or expired) it first drops the stale login; with
 * Const.LOGOUT (already logged out) it only says so.
 */
public class LoginActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_login);
        accountEdit = findViewById(R.id.rce_login_account);
        passwordEdit = findViewById(R.id.rce_login_password);
        loginButton = findViewById(R.id.rce_login_button);
        loginButton.setOnClickListener(v -> login());

        TextView hint = findViewById(R.id.rce_login_hint);
        if (getIntent().getBooleanExtra(Const.RE_LOGIN, false)) {
            // With a null callback, the outcome of dropping the stale login is neither waited for
            // nor reported.
            AuthTask.getInstance().logout(null);
            hint.setText(R.string.rce_login_hint_re_login);
            hint.setVisibility(View.VISIBLE);
        } else if (getIntent().getBooleanExtra(Const.LOGOUT, false)) {
            hint.setText(R.string.rce_login_hint_logout);
            hint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_login_title);
    }

    private void login() {
        // An account of only spaces trims to empty and is refused; the password is not trimmed, so
        // its spaces are kept.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.rce_login_empty_field, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled until the callback answers, so repeated taps do not send several logins.
        // Only failure enables it again, since success finishes the activity.
        loginButton.setEnabled(false);
        AuthTask.getInstance().login(account, password, new SimpleResultCallback<LoginInfo>() {
            @Override
            public void onSuccessOnUiThread(LoginInfo loginInfo) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes the login screen, so Back from the main screen does not return
                // to it.
                finish();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                loginButton.setEnabled(true);
                Toast.makeText(LoginActivity.this, getString(R.string.rce_login_failed, errorCode.name()),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
