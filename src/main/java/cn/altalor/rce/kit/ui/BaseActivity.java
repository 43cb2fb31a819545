/*
 * Base screen that places each subclass layout inside a shared frame with a title bar and back and
 * option buttons. onCreate installs the frame and wires the buttons to the overridable onBackClick
 * and onOptionClick. When the screen is opened from a push link or restored without a connection,
 * it sends the user to SplashActivity if no user id is cached, or else logs in again from cache.
 * The overridden setContentView methods then place subclass content in the frame's content area,
 * and the inner ActionBar edits the frame's bar views.
 */
package cn.altalor.rce.kit.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.altalor.rce.kit.ActivityLifecycleManager;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.provider.ProviderConfig;

import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;

public class BaseActivity extends FragmentActivity {
    /**
     * Cached copy of the topicAuth preference, refreshed by each getAuth call and empty until the
     * first one.
     */
    public String auth = "";
    public boolean topicActivated = false;

    /**
     * Built from the runtime class, so logs from subclasses carry the subclass name.
     */
    protected final String TAG = this.getClass().getSimpleName();

    private ViewGroup actionBarContainer;
    private ImageButton backImgBtn;
    private ImageButton optionImgBtn;
    private ViewGroup titleLinearLayout;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private ViewGroup contentLinearLayout;
    private TextView tvMidTitle;
    protected ActionBar actionBar;
    /**
     * True only when the intent data has isFromPush=true.
     */
    protected boolean isPush;
    public Gson gson = new Gson();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by RongConfigurationManager before it is attached, so
        // resources resolve through its configuration.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        RceLog.i(TAG, "onCreate, savedInstanceState = " + savedInstanceState);

        super.onCreate(savedInstanceState);

        // Calls super because this class's own setContentView overrides insert into
        // contentLinearLayout, which does not exist until the base layout is set, and the
        // findViewById calls below depend on that layout.
        super.setContentView(R.layout.rce_activity_base);

        actionBarContainer = findViewById(R.id.rl_actionbar);
        backImgBtn = findViewById(R.id.imgbtn_nav_back);
        optionImgBtn = findViewById(R.id.imgbtn_nav_option);
        titleTextView = findViewById(R.id.tv_nav_title);
        subTitleTextView = findViewById(R.id.tv_nav_sub_title);
        titleLinearLayout = findViewById(R.id.ll_nav_title);
        contentLinearLayout = findViewById(R.id.ll_content);
        tvMidTitle = findViewById(R.id.tv_nav_mid_title);

        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        optionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick();
            }
        });

        // The push flag comes from the isFromPush query parameter of the intent's data URI, and a
        // missing intent, URI or parameter leaves it null.
        Intent intent = getIntent();
        Uri uri = null;

        if (intent != null) {
            uri = intent.getData();
        }

        String isFromPush = null;

        if (uri != null) {
            isFromPush = uri.getQueryParameter("isFromPush");
        }

        if (isFromPush != null && isFromPush.equals("true")) {
            isPush = true;
        } else {
            isPush = false;
        }

        // A fresh login is needed in three cases: a push launch, isFromPush=false while the IM
        // connection is DISCONNECTED, or a restore from saved state with any status other than
        // CONNECTED. For example, a restored screen that is not connected passes, while a fresh
        // launch without the parameter does not.
        if (isPush
                || isFromPush != null && isFromPush.equals("false") && IMTask.IMKitApi.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)
                || (savedInstanceState != null && !RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.equals(RongIM.getInstance().getCurrentConnectionStatus()))) {
            // With no cached user id, feature configuration is synced in the background and the
            // user is sent to SplashActivity. Returning here skips onCreateActionBar, so actionBar
            // stays null.
            if (TextUtils.isEmpty(CacheTask.getInstance().getUserId())) {
                TaskManager.getInstance().syncConfigIfNeed(new TaskManager.SyncConfigCallback() {
                    @Override
                    public void onFailSyncConfig(RceErrorCode errorCode) {
                        RceLog.e(TAG, "Retrieving feature configurations fails.");
                    }

                    @Override
                    public void onSuccessSyncConfig() {
                        ProviderConfig.init(getApplicationContext());
                        // 初始化 Activity 生命周期管理
                        ActivityLifecycleManager.getInstance().init(getApplicationContext());
                    }
                });
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                return;
            } else {
                // A cached user id allows logging in again from cache without leaving this screen.
                AuthTask.getInstance().loginWithCache();
            }
        }
        // Subclasses configure the bar by overriding onCreateActionBar, which runs only after the
        // base views have been found.
        onCreateActionBar(new ActionBar());
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with contentLinearLayout as the root, so the layout is attached under the frame
        // instead of replacing it.
        LayoutInflater.from(this).inflate(layoutResID, contentLinearLayout);
    }

    @Override
    public void setContentView(View view) {
        contentLinearLayout.addView(view);
    }

    /**
     * 创建ActionBar
     */
    public void onCreateActionBar(ActionBar actionBar) {
        // An override that skips super leaves the actionBar field unset.
        this.actionBar = actionBar;
    }

    /**
     * ActionBar 左侧 Back 图标点击事件，默认为finish当前Activity。
     */
    public void onBackClick() {
        finish();
    }

    /**
     * ActionBar 右侧 option 图标点击事件。
     */
    public void onOptionClick() {
    }

    /**
     * Edits the views of the enclosing activity, so it can be used only after onCreate has found
     * them.
     */
    public class ActionBar {
        /**
         * Setting a drawable also makes the button visible.
         */
        public void setBackDrawable(Drawable drawable) {
            backImgBtn.setVisibility(View.VISIBLE);
            backImgBtn.setImageDrawable(drawable);
        }

        public void setOptionDrawable(Drawable drawable) {
            optionImgBtn.setVisibility(View.VISIBLE);
            optionImgBtn.setImageDrawable(drawable);
        }

        public void setOptionVisible(int visible) {
            optionImgBtn.setVisibility(visible);
        }

        public void setTitle(String title) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        public void setTitle(int resId) {
            setTitle(getString(resId));
        }

        public void setSubTitle(String title) {
            // An empty or null title hides the subtitle instead of showing blank text.
            if (!TextUtils.isEmpty(title)) {
                subTitleTextView.setVisibility(View.VISIBLE);
                subTitleTextView.setText(title);
                subTitleTextView.setTextColor(getResources().getColor(R.color.color_gray_text));
            } else {
                subTitleTextView.setVisibility(View.GONE);
            }
        }

        public void setActionBarVisibility(int visibility) {
            actionBarContainer.setVisibility(visibility);
        }

        public void setMiddleTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                tvMidTitle.setVisibility(View.VISIBLE);
                tvMidTitle.setText(title);
            } else {
                tvMidTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the default back, option and title views, then inflates the custom layout into the
         * bar container. Because a root is given, the view returned is the container itself, not
         * the root of the new layout.
         */
        public View setActionBar(int layoutResID) {
            backImgBtn.setVisibility(View.GONE);
            optionImgBtn.setVisibility(View.GONE);
            titleLinearLayout.setVisibility(View.GONE);
            return LayoutInflater.from(BaseActivity.this).inflate(layoutResID, actionBarContainer);
        }

        public void setBackgroundColor(int color) {
            actionBarContainer.setBackgroundColor(color);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // request code 255 is passed on without the permission check
        if (requestCode != 255 && !PermissionCheckUtil.checkPermissions(this, permissions)) {
            // When permissions are missing, the ones not granted are shown in an alert and the
            // result is not passed on to super.
            String message = PermissionCheckUtil.getNotGrantedPermissionMsg(this, permissions, grantResults);
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, message);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        RceLog.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Reads topicAuth from preferences on every call, defaults to an empty string, and stores the
     * result in auth.
     */
    public String getAuth() {
        auth = (String) SPUtils.get(this, "topicAuth", "");
        return auth;
    }
}
