/*
 * Fills the about screen once in onCreate. It shows the installed version name from
 * PackageManager, plus an update line only when the launching intent carries both the newer
 * version info and its download address.
 */
package cn.altalor.rce.kit.ui.me;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

/**
 * About the app: its version, and the newer version the "me" tab found, if any
 * ("app_download_version_info" with its address in "app_download_url").
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_about);
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version line still shows, with an empty name.
            versionName = "";
        }
        ((TextView) findViewById(R.id.rce_about_version)).setText(getString(R.string.rce_about_version, versionName));
        // The cast expects the extra to have been put as an AppVersionInfo; an absent extra gives
        // null.
        AppVersionInfo newVersion = (AppVersionInfo) getIntent().getSerializableExtra("app_download_version_info");
        String url = getIntent().getStringExtra("app_download_url");
        // Both extras are needed; with either one missing, the update line is left untouched.
        if (newVersion != null && url != null) {
            TextView update = findViewById(R.id.rce_about_update);
            update.setText(getString(R.string.rce_about_new_version, newVersion.getVersionName(), url));
            update.setVisibility(TextView.VISIBLE);
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_about_title);
    }
}
