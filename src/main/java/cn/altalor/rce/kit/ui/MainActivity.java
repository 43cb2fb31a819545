/*
 * Main screen shown after login: it builds a swipeable pager of tab fragments with a matching row
 * of indicator views, and keeps a per-tab action bar and unread badges in step with the selected
 * page. Each indicator's tag holds its fragment's page position; page changes, tab taps and the
 * action-bar buttons all route through that tag, the tabIndex field and refreshActionBar. During
 * onCreate it also starts crash reporting, vendor push registration, the update check, a
 * notice-count request and topic activation. Event-bus handlers and IM, login and pin observers
 * update badges or send the user back to the login screen, clearing the task.
 */
package cn.altalor.rce.kit.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.PinTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.message.RCEDeviceMonitorMessage;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.lib.message.UserTypeChangedMessage;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.RceApp;
import cn.altalor.rce.kit.bean.CreateSecretChatIdsBean;
import cn.altalor.rce.kit.config.MomentModule;
import cn.altalor.rce.kit.config.NotificationModule;
import cn.altalor.rce.kit.lock.manager.LockManager;
import cn.altalor.rce.kit.lock.manager.PatternLockManager;
import cn.altalor.rce.kit.qrcode.IntentIntegrator;
import cn.altalor.rce.kit.qrcode.barcodescanner.CaptureActivity;
import cn.altalor.rce.kit.secretchat.activity.SecretChatActivity;
import cn.altalor.rce.kit.secretchat.activity.SecretChatListActivity;
import cn.altalor.rce.kit.ui.call.CallActivity;
import cn.altalor.rce.kit.ui.chat.ChatsFragment;
import cn.altalor.rce.kit.ui.contactx.portal.ContactFragment;
import cn.altalor.rce.kit.ui.group.CreateGroupActivity;
import cn.altalor.rce.kit.ui.group.GroupJoinApprovalListActivity;
import cn.altalor.rce.kit.ui.login.LoginActivity;
import cn.altalor.rce.kit.ui.login.RCEMultiClientActivity;
import cn.altalor.rce.kit.ui.me.MeFragment;
import cn.altalor.rce.kit.ui.message.MessageCenterFragment;
import cn.altalor.rce.kit.ui.message.SearchMessageActivity;
import cn.altalor.rce.kit.ui.message.TodoNoticeEvent;
import cn.altalor.rce.kit.ui.oa.OAFragment;
import cn.altalor.rce.kit.ui.oa.RceWebViewActivity;
import cn.altalor.rce.kit.ui.picker.BasePickActivity;
import cn.altalor.rce.kit.ui.pin.PinCreateActivity;
import cn.altalor.rce.kit.ui.pin.PinEvent;
import cn.altalor.rce.kit.ui.pin.PinFragment;
import cn.altalor.rce.kit.ui.pin.PinOptionMenu;
import cn.altalor.rce.kit.ui.search.SearchFriendActivity;
import cn.altalor.rce.kit.ui.utils.Const;
import cn.altalor.rce.kit.ui.utils.HttpUtils;
import cn.altalor.rce.kit.ui.utils.MainEvent;
import cn.altalor.rce.kit.ui.utils.MyService;
import cn.altalor.rce.kit.ui.utils.ReLoginEvent;
import cn.altalor.rce.kit.ui.utils.Utils;
import cn.altalor.rce.kit.ui.widget.CommonPopupWindow;
import cn.altalor.rce.kit.ui.widget.OptionMenu;
import cn.altalor.rce.kit.ui.widget.PromptDialog;
import cn.altalor.rce.kit.ui.widget.TabIndicatorItemView;
import cn.altalor.rce.kit.ui.widget.searchx.SearchCenterActivity;
import cn.altalor.rce.kit.update.RemindVersionCallback;
import cn.altalor.rce.kit.update.UpdateApp;

import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.callkit.util.SPUtils;
import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imkit.widget.DebouncedOnClickListener;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Conversation;
import io.rong.push.RongPushClient;
import io.rong.push.platform.hms.HMSAgent;
import io.rong.push.platform.hms.common.handler.ConnectHandler;
import io.rongcloud.moment.kit.RongMomentKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录成功后主界面
 */
public class MainActivity extends BaseActivity implements IMTask.ConnectStateObserver, RemindVersionCallback,
        PinFragment.NewPinCountObserver, IMTask.ConversationClickObserver, AuthTask.LoginStateObserver {

    /**
     * Extra key for the requested start tab. The TAB_* values name tabs rather than pages;
     * initChats turns each into the position stored on that tab's indicator, because positions
     * shift when optional tabs are not added.
     */
    public static final String INITIAL_TAB_INDEX = "initialTabIndex";
    public static final int TAB_CHATS_INDEX = 0;
    public static final int TAB_PIN_INDEX = 1;
    public static final int TAB_CONTACTS_INDEX = 2;
    public static final int TAB_OA_INDEX = 3;
    public static final int TAB_ME_INDEX = 4;
    private static final String FRAGMENTS_TAG = "android:support:fragments";
    /**
     * Set on the first visit to the OA tab, so that visit reloads the OA web view once and later
     * visits do not.
     */
    private boolean isLoad = false;
    private ViewGroup indicator;
    private TextView leftText;
    private ImageButton searchButton;
    private View actionBarView;
    private ImageButton moreOptionButton;
    private ImageButton callButton;
    private OptionMenu optionMenu;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private ChatsFragment chatsFragment;
    private PinFragment pinFragment;
    private ContactFragment contactFragment;
    private MessageCenterFragment messageFragment;
    /**
     * Read from the cached staff info in onCreate before initChats runs, because addOAFragment
     * needs it to decide whether the OA tab exists.
     */
    private UserType userType;
    private OAFragment oaFragment;
    private TabIndicatorItemView indicatorChat;
    private TabIndicatorItemView indicatorPin;
    private TabIndicatorItemView indicatorContact;
    private TabIndicatorItemView indicatorOA;
    private TabIndicatorItemView indicatorMe;
    private TabIndicatorItemView indicatorMessage;
    /**
     * Set once a new version is reported, so onMomentUnReadMessage keeps the plain dot on the Me
     * tab even when there are no moment notices.
     */
    private boolean showVersionRemind = false;
    /**
     * Kick-off or blocked-account dialog; onChanged checks it to avoid stacking a second dialog,
     * and it is reset to null once re-login starts.
     */
    PromptDialog dialog = null;
    private RelativeLayout pinOptionLayout;
    private TextView pinTypeButton;
    private FrameLayout secretChatContainer;
    // Todo
    private int viewType = 0;
    // 通知
    private int noticeViewType = 0;
    /**
     * Latest popup built for the message tab's menu; its item lambdas read this field to dismiss
     * it.
     */
    CommonPopupWindow popupWindow;

    /**
     * True for 800 ms after a tap on the chats tab; a second tap inside that window counts as a
     * double tap.
     */
    private boolean isChatTabDoubleClick;

    /**
     * Ends the double-tap window; onTabIndicatorItemClick re-posts it on every first tap, so it
     * always runs 800 ms after the latest one.
     */
    private Runnable chatTabDoubleClickRunnable = new Runnable() {
        @Override
        public void run() {
            isChatTabDoubleClick = false;
        }
    };
    /**
     * Red dot on the secret-chat entry in the action bar; assigned in onCreateActionBar, so the
     * handlers that touch it depend on the bar being built first.
     */
    private ImageView unreadIcon;
    /**
     * Position of the current page, kept in step by onPageSelected and onTabIndicatorItemClick and
     * compared against indicator tags to decide what the action-bar buttons do.
     */
    private int tabIndex;
    /**
     * Shows the secret-chat dot for any positive count and hides it for zero or less; the count is
     * also stored as the icon's tag.
     */
    private IUnReadMessageObserver mEncryptedConversationUnReadCountChangedObserver = new IUnReadMessageObserver() {
        @Override
        public void onCountChanged(int count) {
            unreadIcon.setTag(count);
            if (count > 0) {
                unreadIcon.setVisibility(View.VISIBLE);
            } else {
                unreadIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Marks pattern entry as allowed, resets the failed-attempt counter to 0 and sets the shared
     * lock manager's state to 1.
     */
    private void unlock() {
        PatternLockManager.setIsAllowed(this, true);
        PatternLockManager.setErrorCount(this, 0);
        LockManager.getInstance().setLockState(1);
    }

    /**
     * Setup order matters: crash reporting, status bar, the update check and push registration run
     * first, then an instance brought to the front finishes early; only a normal launch builds the
     * tabs, registers observers and starts the background service and topic setup.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reports are uploaded only from the process whose name equals the package name, so
        // secondary processes of the app do not upload.
        String curProcessName = SystemUtils.getCurProcessName(getApplicationContext());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setUploadProcess(curProcessName.equals(getPackageName()));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);

        // Starts the app update check; it is passed no callback here, and the Me tab learns of a
        // new version through onChanged instead.
        UpdateApp.checkUpdate(this, null);

        // 注册OPPO推送
        if (HeytapPushManager.isSupportPush(this)) {
            // Registers with the Heytap push service only on devices that support it; of all the
            // callbacks, only successful registration does anything.
            HeytapPushManager.register(this, Const.OPPO_APP_KEY, Const.OPPO_APP_SECRET, new ICallBackResultService() {
                @Override
                public void onRegister(int responseCode, String registerID) {
                    RLog.e(TAG, "onRegister===" + responseCode + "\t" + registerID);
                    // Uploads the push registration id to the backend together with a device id
                    // derived from the push app key; success is only logged and failures are
                    // ignored.
                    String deviceId = DeviceUtils.getDeviceId(MainActivity.this, Const.OPPO_APP_KEY);
                    HttpUtils.getInstance()
                            .get("/device/api/SaveDeviceT/10059129/" + deviceId + "/OPPO/" + registerID,
                                    new HttpUtils.DataCallBack<Object>() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            RLog.e(TAG, "上传成功-----");
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {

                                        }
                                    });

                }

                @Override
                public void onUnRegister(int i) {

                }

                @Override
                public void onGetPushStatus(int i, int i1) {

                }

                @Override
                public void onGetNotificationStatus(int i, int i1) {

                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSetPushTime(int i, String s) {

                }
            });
        }

        // An intent flagged as brought to front means an existing task was reused, so this new
        // instance finishes at once and skips building any UI or registering observers.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            RLog.d("MainActivity", "onCreate intent flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            finish();
            return;
        }

        // The HMS token is requested only when the device brand is exactly "HONOR".
        if (Build.BRAND.equals("HONOR")) {
            getHWToken();
        }

        // Fires the unread-notice request before initChats; its callback writes unifyNoticeCount
        // and updates the message badge when it returns.
        getUnifyNoticeNumber();

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        changeStatusBar(true);
        setLightStatusBar();
        // Registered so that the conversation and portrait click hooks below can take over secret
        // and approval conversations; onPause removes it when finishing.
        IMTask.getInstance().addConversationClickObserver(this);
        // Sticky registration also delivers the last posted sticky event of each type handled by
        // the onEventMainThread methods.
        EventBus.getDefault().registerSticky(this);
        if (!isFinishing()) {
            // userType must be set before initChats, because addOAFragment reads it.
            userType = CacheTask.getInstance().getMyStaffInfo().getUserType();
            initChats();
            if (getIntent() != null)
                uploadPushEvent(getIntent());
        }

        // The login callbacks here only log.
        AuthTask.getInstance().addLoginStateObserver(this);
        String cookie = CacheTask.getInstance().getCookie();
        startService(new Intent(this, MyService.class));
        String userId = CacheTask.getInstance().getUserId();
        // Keeps only the part after the first '=': a cookie "sid=abc" becomes "abc", and "a=b=c"
        // becomes "b". A cookie with no '=' is passed on unchanged.
        if (!TextUtils.isEmpty(cookie) && cookie.split("=").length > 1) {
            cookie = cookie.split("=")[1];
        }
        // The moment kit is given the IM app key, the trimmed cookie and the current user id.
        RongMomentKit.getInstance().initCookie(this, FeatureConfigManager.getInstance().getRongIMInfo().getAppKey(), cookie, userId);

        LockManager.getInstance().init(getApplicationContext());

        // Queries whether topics are enabled and, once it has the answer, authorises the topic
        // service with the same trimmed cookie and user id.
        checkTopicActivation(cookie, userId);

        HeytapPushManager.getRegister();
    }


    /**
     * Connects the HMS agent and, once connected, requests a push token; the result code is only
     * logged.
     */
    private void getHWToken() {
        HMSAgent.connect(MainActivity.this, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                HMSAgent.Push.getToken(rcode -> RLog.e(TAG, "get token: end" + " code=" + rcode));

            }
        });
    }

    /**
     * Reads the topic open flag from the server without headers and saves it in topicActivated. It
     * then calls topicAuth whatever the flag is and posts a TopicEvent carrying the flag.
     */
    private void checkTopicActivation(String cookie, String userId) {
        HttpUtils.getInstance().getNoHeader("/topic/api/userAuth/getDict/openFlag", null, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                RLog.e(TAG, "openFlag==" + result);
                // Boolean.parseBoolean gives true only for the text "true" in any case; any other
                // response, such as "1", gives false.
                topicActivated = Boolean.parseBoolean(result.toString());
                RLog.e(TAG, "topicActivated==" + topicActivated);
                topicAuth(cookie, userId);
                EventBus.getDefault().post(new MainEvent.TopicEvent(topicActivated));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

    }

    //激活话题功能的网络请求，post
    private void topicAuth(String cookie, String userId) {
        Gson gson = new Gson();

        // The body is serialised with Gson to {"cookie":…,"user_id":…} and POSTed; the
        // "authorization" field of the reply is stored in shared preferences under "topicAuth".
        Map<String, Object> body = new HashMap<>();
        body.put("cookie", cookie);
        body.put("user_id", userId);

        HttpUtils.getInstance().post("/topic/api/user/auth", gson.toJson(body), new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // A reply that is not JSON or lacks "authorization" throws, the exception's
                    // stack trace is printed, and the stored value is left as it was.
                    String authorization = jsonObject.getString("authorization");
                    SPUtils.put(MainActivity.this, "topicAuth", authorization);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RLog.e("onSuccess", "topicAuth");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Returns true when overlay drawing is already granted. Otherwise it shows a non-cancelable
     * dialog and returns false straight away, without waiting; the positive button opens the
     * overlay-permission settings for this package with request code 100.
     */
    private boolean canDrawOverlay() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 100);
                }
            }
        };
        if (!Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert).setTitle(String.format(getResources().getString(R.string.rce_allow_float_window_permission), Utils.getApplicationName(this))).setMessage(R.string.rce_float_window_permission_content).setPositiveButton(R.string.rce_me_setting, listener).setNegativeButton(R.string.rce_close, listener).setCancelable(false).create().show();
            return false;
        }
        return true;
    }


    /**
     * Claims two cases and returns true for them: a private chat with the approval robot opens the
     * join-approval list, and an encrypted conversation opens the secret chat screen. Every other
     * conversation returns false.
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {

        // The target id is compared against the configured approval robot id, so a private chat
        // with any other user falls through.
        if (Conversation.ConversationType.PRIVATE.equals(uiConversation.getConversationType()) && uiConversation.getConversationTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
            Intent intent = new Intent(context, GroupJoinApprovalListActivity.class);
            startActivity(intent);
            return true;
        }

        if (uiConversation.getConversationType() == Conversation.ConversationType.ENCRYPTED) {
            // The preference holds a JSON list of secret-chat ids. Opening one clears its
            // new-message flag and stops at the first matching id; when nothing is stored, nothing
            // is written back.
            String createSecretChatIds = (String) SPUtils.get(this, "CreateSecretChatIds", "");
            if (!TextUtils.isEmpty(createSecretChatIds)) {
                Gson gson = new Gson();
                CreateSecretChatIdsBean bean = gson.fromJson(createSecretChatIds, CreateSecretChatIdsBean.class);
                List<CreateSecretChatIdsBean.Item> ids = bean.getIds();
                for (CreateSecretChatIdsBean.Item item : ids) {
                    if (item.getId().equals(uiConversation.getConversationTargetId())) {
                        item.setHasNewMessage(false);
                        break;
                    }
                }
                // The whole list is written back even when no id matched, so the stored JSON is
                // rewritten on every encrypted click while the preference is not empty.
                SPUtils.put(this, "CreateSecretChatIds", gson.toJson(bean));
            }

            Intent intent = new Intent(this, SecretChatActivity.class);
            intent.putExtra(Const.TARGET_ID, uiConversation.getConversationTargetId());
            startActivity(intent);
            return true;
        }


        return false;
    }

    /**
     * Same routing as onConversationClick for portrait taps, except that the new-message flag of a
     * secret chat is not cleared here.
     */
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        if (Conversation.ConversationType.PRIVATE.equals(conversationType) && targetId.equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
            Intent intent = new Intent(context, GroupJoinApprovalListActivity.class);
            startActivity(intent);
            return true;
        }

        if (conversationType == Conversation.ConversationType.ENCRYPTED) {
            Intent intent = new Intent(this, SecretChatActivity.class);
            intent.putExtra(Const.TARGET_ID, targetId);
            startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Checking isFinishing means a pause that does not end the activity keeps the observer, so
     * clicks still route here after returning to this screen.
     */
    @Override
    protected void onPause() {
        if (isFinishing()) {
            // finish 时移除头像点击监听，防止监听器操作 Activity
            IMTask.getInstance().removeConversationClickObserver(this);
        }
        super.onPause();
    }

    /**
     * Drops the event-bus subscription and the connection observer added in initChats before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        IMTask.getInstance().removeConnectStateObserver(this);
        super.onDestroy();
    }

    /**
     * Records the push open event only for a "rong"-scheme data URI whose isFromPush query
     * parameter is exactly "true".
     */
    private void uploadPushEvent(Intent intent) {
        if (intent.getData() != null && intent.getData().getScheme() != null && intent.getData().getScheme().equals("rong")) {
            if (intent.getData().getQueryParameter("isFromPush") != null && intent.getData().getQueryParameter("isFromPush").equals("true")) {
                RongPushClient.recordHWNotificationEvent(intent);
            }
        }
    }

    /**
     * Inflates the layout, adds fragments in page order and tags each indicator with its page
     * position, wires the pager and selects the start page. The action-bar fields used by
     * refreshActionBar must already be set when this runs.
     */
    private void initChats() {
        setContentView(R.layout.rce_activity_main);
        viewPager = findViewById(R.id.view_pager_main);
        indicator = findViewById(R.id.ll_tab_indicator);
        indicatorChat = findViewById(R.id.tiiv_chat);
        fragmentList = new ArrayList<>();
        // The order fixes the page positions: chats 0, messages 1, contacts 2, then OA at 3 when
        // added, and Me at 3 or 4.
        addChatsFragment();
        addMessagesFragment();
        addContactFragment();
        // The OA tab also needs the user to be STAFF; addOAFragment checks that itself.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WORK))
            addOAFragment();
        addMeFragment();
        // The adapter reads fragmentList live, so the list must be complete before the adapter is
        // set.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Keeping every page off-screen stops fragments from being torn down while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears the selection on every indicator and then selects the one whose tag
                // equals the new position. findViewWithTag compares with equals, so a boxed
                // position 2 matches a tag stored as 2.
                int childCount = indicator.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    indicator.getChildAt(i).setSelected(false);
                }
                View currentItem = indicator.findViewWithTag(position);
                currentItem.setSelected(true);
                refreshActionBar(currentItem.getId());
                tabIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Example: TAB_ME_INDEX (4) maps to indicatorMe's tag, which is 3 when the OA tab is
        // absent.
        int initialTabIndex = getIntent().getIntExtra(INITIAL_TAB_INDEX, TAB_CHATS_INDEX);
        Object currentPosition = null;
        if (initialTabIndex == TAB_CHATS_INDEX) {
            currentPosition = indicatorChat.getTag();
        } else if (initialTabIndex == TAB_PIN_INDEX) {
            // the pin and OA tabs may not have been added
            if (indicatorPin != null) {
                // indicatorPin stays null unless addPinFragment has run, and indicatorOA stays
                // null for non-staff users; either case falls back to page 0.
                currentPosition = indicatorPin.getTag();
            }
        } else if (initialTabIndex == TAB_CONTACTS_INDEX) {
            currentPosition = indicatorContact.getTag();
        } else if (initialTabIndex == TAB_OA_INDEX) {
            if (indicatorOA != null) {
                currentPosition = indicatorOA.getTag();
            }
        } else if (initialTabIndex == TAB_ME_INDEX) {
            currentPosition = indicatorMe.getTag();
        }
        // A tab value outside 0 to 4, or a missing optional tab, leaves currentPosition null, so
        // page 0 and its indicator are selected.
        if (currentPosition != null) {
            viewPager.setCurrentItem((Integer) currentPosition);
            indicator.getChildAt((Integer) currentPosition).setSelected(true);
        } else {
            viewPager.setCurrentItem(0);
            indicator.getChildAt(0).setSelected(true);
        }
        // the pager tells no page change for page 0, so the bar is set up here for the first page
        refreshActionBar(indicator.findViewWithTag(viewPager.getCurrentItem()).getId());
        // From here the connection-state callback can show the kicked-off or blocked dialog.
        IMTask.getInstance().addConnectStateObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The chat badge follows the unread count reported by the fragment. Dragging the badge away
     * marks every listed conversation as read. The indicator's tag is taken before the fragment is
     * added, so it equals the fragment's page index.
     */
    private void addChatsFragment() {
        chatsFragment = new ChatsFragment();
        chatsFragment.init(this);
        chatsFragment.addUnreadMessageListener(new ChatsFragment.IUnreadMessageListener() {
            @Override
            public void onCountChanged(int count) {
                // Zero hides the badge. 1 to 99 shows the number in a circle; above 999 shows the
                // rce_no_read_message string in a circle; any other value, such as 100 to 999,
                // shows the rce_message_unread_count_99 string without the circle.
                if (count != 0) {
                    indicatorChat.setRemindVisible(true);
                    if (count > 0 && count < 100) {
                        indicatorChat.setUseCircleUnReadView(true);
                        indicatorChat.setRemindText(String.format("%s", count));
                    } else if (count > 999) {
                        indicatorChat.setUseCircleUnReadView(true);
                        indicatorChat.setRemindText(getString(R.string.rce_no_read_message));
                    } else {
                        indicatorChat.setUseCircleUnReadView(false);
                        indicatorChat.setRemindText(getString(R.string.rce_message_unread_count_99));
                    }
                } else {
                    indicatorChat.setRemindVisible(false);
                }
                indicatorChat.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT);
                // The same count, zero included, is passed on to the app-level notification count.
                NotificationModule.applyCount(MainActivity.this.getApplicationContext(), count);
            }
        });
        // Dragging the badge out hides it first, then fetches the conversations of the types the
        // chats fragment lists and clears each one's unread state.
        indicatorChat.setRemindDragListener(new TabIndicatorItemView.RemindDragListener() {
            @Override
            public void onDragOut() {
                indicatorChat.setRemindVisible(false);
                IMTask.IMKitApi.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversationList) {
                        for (Conversation conversation : conversationList) {
                            // The approval robot's unread count is cleared through GroupTask, and
                            // an unread event is posted so the list refreshes; the robot gets no
                            // read receipt.
                            if (conversation.getTargetId().equals(FeatureConfigManager
                                    .getInstance().getApprovalRobotId())) {
                                GroupTask.getInstance().clearApprovalUnreadCount(new BooleanResultCallback() {
                                    @Override
                                    public void onTrueOnUiThread() {
                                        RongContext.getInstance().getEventBus().
                                                post(new Event.ConversationUnreadEvent(Conversation.ConversationType.PRIVATE,
                                                        conversation.getTargetId()));
                                    }
                                });
                            } else {
                                IMTask.IMKitApi.clearMessagesUnreadStatus(
                                        conversation.getConversationType(),
                                        conversation.getTargetId(),
                                        null);
                                // A read receipt is sent only for conversations that had unread
                                // messages and are private or group chats with read receipts
                                // enabled for that type; the conversation's sent time marks how
                                // far the chat has been read.
                                if (conversation.getUnreadMessageCount() > 0 && ((conversation.getConversationType() == Conversation.ConversationType.PRIVATE
                                        && RongContext.getInstance().isReadReceiptConversationType(Conversation.ConversationType.PRIVATE)) || (
                                        conversation.getConversationType() == Conversation.ConversationType.GROUP
                                                && RongContext.getInstance().isReadReceiptConversationType(Conversation.ConversationType.GROUP)))) {
                                    //目前只开放群组和单聊
                                    RongIMClient.getInstance().sendReadReceiptMessage(conversation.getConversationType(),
                                            conversation.getTargetId(), conversation.getSentTime());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                }, chatsFragment.getConversationTypes());
            }
        });
        indicatorChat.setTag(fragmentList.size());
        fragmentList.add(chatsFragment);
    }

    /**
     * Inflates the pin tab from its ViewStub and places the pin fragment at the next page
     * position. A ViewStub inflates only once, so this may run at most once per layout.
     */
    private void addPinFragment() {
        ViewStub pinStub = findViewById(R.id.stub_pin);
        indicatorPin = (TabIndicatorItemView) pinStub.inflate();
        indicatorPin.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT_DISDRAGGABLE);
        indicatorPin.setTag(fragmentList.size());
        indicatorPin.setRemindDragListener(new TabIndicatorItemView.RemindDragListener() {
            @Override
            public void onDragOut() {
                indicatorPin.setRemindVisible(false);
                // Dragging out hides the badge, fetches the unconfirmed pins from the server,
                // confirms them all by uid in one request and, on success, posts
                // PinConfirmAllEvent with the same ids.
                PinTask.getInstance().getUnconfirmedPinsFromServer(new SimpleResultCallback<PinMessageInfo[]>() {
                    @Override
                    public void onSuccessOnUiThread(final PinMessageInfo[] pins) {
                        final List<String> ids = new ArrayList<>();
                        for (PinMessageInfo pin : pins) {
                            ids.add(pin.getUid());
                        }
                        PinTask.getInstance().pinConfirmOneKey(ids, new BooleanResultCallback() {
                            @Override
                            public void onTrueOnUiThread() {
                                EventBus.getDefault().post(
                                        new PinEvent.PinConfirmAllEvent(ids));
                            }
                        });
                    }
                });
            }
        });
        pinFragment = new PinFragment();
        pinFragment.setNewPinCountObserver(this);
        fragmentList.add(pinFragment);
    }

    /**
     * The badge starts from the friend-request unread count in the local database, and
     * FriendRequestEvent keeps it current afterwards.
     */
    private void addContactFragment() {
        indicatorContact = findViewById(R.id.tiiv_contact);
        indicatorContact.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT);
        indicatorContact.setDraggable(false);
        indicatorContact.setTag(fragmentList.size());
        // Dragging is turned off just above, yet a drag-out would clear the friend-request unread
        // count on the server side of FriendTask, passing no callback.
        indicatorContact.setRemindDragListener(new TabIndicatorItemView.RemindDragListener() {
            @Override
            public void onDragOut() {
                FriendTask.getInstance().clearFriendRequestUnreadCount(null);
            }
        });
        // The first value shows the plain number with no cap, unlike the event handler, which caps
        // it at 99.
        int friendRequestUnreadCount = FriendTask.getInstance().getRequestUnReadCountFromDb();
        if (friendRequestUnreadCount > 0) {
            indicatorContact.setRemindVisible(true);
            indicatorContact.setRemindText(String.valueOf(friendRequestUnreadCount));
        } else {
            indicatorContact.setRemindVisible(false);
        }
        contactFragment = ContactFragment.newInstance(true);
        fragmentList.add(contactFragment);
    }

    /**
     * Only STAFF users get the OA tab; for everyone else indicatorOA and oaFragment stay null, and
     * Me moves up one page.
     */
    private void addOAFragment() {
        if (UserType.STAFF.equals(userType)) {
            indicatorOA = (TabIndicatorItemView) ((ViewStub) findViewById(R.id.stub_oa)).inflate();
            indicatorOA.setTag(fragmentList.size());
            oaFragment = new OAFragment();
            fragmentList.add(oaFragment);
        }
    }

    /**
     * The message-center tab's badge starts from unifyNoticeCount, which is still 0 unless the
     * request started in onCreate has already returned.
     */
    private void addMessagesFragment() {
        indicatorMessage = findViewById(R.id.tiiv_message);
        indicatorMessage.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT);
        indicatorMessage.setDraggable(false);
        indicatorMessage.setTag(fragmentList.size());
        indicatorMessage.setRemindDragListener(new TabIndicatorItemView.RemindDragListener() {
            @Override
            public void onDragOut() {

            }
        });

        if (unifyNoticeCount > 0) {
            indicatorMessage.setRemindVisible(true);
            indicatorMessage.setRemindText(String.valueOf(unifyNoticeCount));
        } else {
            indicatorMessage.setRemindVisible(false);
        }
        messageFragment = MessageCenterFragment.newInstance();
        fragmentList.add(messageFragment);
    }

    /**
     * Me is always the last page; the fragment reports new versions to this activity through
     * onChanged.
     */
    private void addMeFragment() {
        indicatorMe = findViewById(R.id.tiiv_me);
        indicatorMe.setTag(fragmentList.size());
        MeFragment fragment = new MeFragment();
        fragment.setNotificationVersionListener(this);
        fragmentList.add(fragment);
    }

    /**
     * Reacts only to being kicked off by another client or to a blocked account; every other
     * connection status is ignored.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)
                || connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONN_USER_BLOCKED)) {
            // While a dialog is already showing, repeated status callbacks are dropped, so at most
            // one such dialog is up at a time.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            String title = "";
            String content = "";
            // Being kicked uses the same string for title and body; a blocked account gets only a
            // title and an empty body.
            if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
                title = getString(R.string.rce_login_on_other_device);
                content = getString(R.string.rce_login_on_other_device);
            } else {
                title = getString(R.string.rce_account_forbidden);
            }
            dialog = PromptDialog.newInstance(this, title, content);
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // The positive button first removes all encrypted conversations, then clears
                    // shared preferences and opens login in a cleared task with the re-login flag.
                    IMTask.getInstance().removeAllEncryptedConversaion(new HttpClientHelper.Callback<GsonBaseInfo>() {
                        @Override
                        public void onSuccess(GsonBaseInfo obj) {
                            dialog = null;
                            SPUtils.clear(MainActivity.this);
                            SPUtils.put(MainActivity.this, "isFirst", true);
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            intent.putExtra(Const.RE_LOGIN, true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }

                        // The failure path does the same except that it does not set "isFirst"
                        // back to true after clearing preferences.
                        @Override
                        public void onFail(RceErrorCode e) {
                            dialog = null;
                            SPUtils.clear(MainActivity.this);
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            intent.putExtra(Const.RE_LOGIN, true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            // The dialog cannot be dismissed by back or by tapping outside, so the user must go
            // through the positive button.
            dialog.disableCancel();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Resets the shared parts of the bar to visible, then adjusts them for the indicator id of the
     * current tab. An id that matches no known tab leaves the reset state.
     */
    private void refreshActionBar(int id) {
        pinOptionLayout.setVisibility(View.GONE);
        actionBarView.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        if (id == R.id.tiiv_chat) {
            setActionBarButtonVisible(true);
            actionBarView.setVisibility(View.VISIBLE);
            moreOptionButton.setImageResource(R.drawable.rce_ic_nav_option_add);
            secretChatContainer.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            leftText.setText(getText(R.string.rce_tab_chat));
        } else if (id == R.id.tiiv_pin) {
            leftText.setVisibility(View.GONE);
            pinOptionLayout.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            secretChatContainer.setVisibility(View.GONE);
            moreOptionButton.setVisibility(View.GONE);
            actionBarView.setVisibility(View.GONE);
        } else if (id == R.id.tiiv_contact) {
            setActionBarButtonVisible(true);
            callButton.setVisibility(View.GONE);
            secretChatContainer.setVisibility(View.GONE);
            moreOptionButton.setImageResource(R.drawable.rce_ic_nav_option_addfriend);
            searchButton.setVisibility(View.GONE);
            leftText.setText(getText(R.string.rce_tab_contact));
        } else if (id == R.id.tiiv_oa) {
            // The OA web view is reloaded only on the first visit to the OA tab, since isLoad
            // stays true afterwards.
            if (!isLoad) {
                if (oaFragment != null) {
                    oaFragment.reloadWebView();
                }
                isLoad = true;
            }
            setActionBarButtonVisible(true);
            moreOptionButton.setVisibility(View.GONE);
            secretChatContainer.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            actionBarView.setVisibility(View.GONE);
        } else if (id == R.id.tiiv_me) {
            setActionBarButtonVisible(true);
            secretChatContainer.setVisibility(View.GONE);
            leftText.setText("");
            actionBarView.setVisibility(View.GONE);
        } else if (id == R.id.tiiv_message) {
            setActionBarButtonVisible(true);
            pinOptionLayout.setVisibility(View.GONE);
            moreOptionButton.setImageResource(R.drawable.ic_action_set);
            secretChatContainer.setVisibility(View.GONE);
            leftText.setText("通知中心");
        }
    }

    /**
     * true clears FLAG_FULLSCREEN so the status bar shows; false sets it to hide the bar.
     */
    private void changeStatusBar(boolean isShow) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (isShow) {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    private void setLightStatusBar() {
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * OR-ing and then XOR-ing the light-status-bar flag always clears it, whether or not it was
     * set before.
     */
    private void setDarkStatusBar() {
        int visibility = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(visibility ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Builds the custom bar and keeps the views that refreshActionBar toggles, and wires the
     * search, call, secret-chat, add-menu and pin-filter buttons.
     */
    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_main);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) actionBarView.getLayoutParams();
        // Adds the rce_dimen_size_10 dimension to both the top and bottom margins of the bar.
        layoutParams.setMargins(layoutParams.leftMargin,
                layoutParams.topMargin + getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_10),
                layoutParams.rightMargin,
                layoutParams.bottomMargin + getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_10));
        leftText = actionBarView.findViewById(R.id.tv_actionbar_name);
        searchButton = actionBarView.findViewById(R.id.imgBtn_actionbar_search);
        searchButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // On the message-center page search opens message search; on any other page it
                // opens the general search center.
                if (indicatorMessage.getTag() != null && (Integer) indicatorMessage.getTag() == tabIndex) {
                    Intent intent = new Intent(MainActivity.this, SearchMessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, SearchCenterActivity.class);
                    startActivity(intent);
                }
            }
        });
        callButton = actionBarView.findViewById(R.id.imgBtn_actionbar_call);
        callButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(MainActivity.this, CallActivity.class);
                startActivity(intent);
            }
        });

        secretChatContainer = actionBarView.findViewById(R.id.fl_actionbar_secret);
        secretChatContainer.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, SecretChatListActivity.class);
            startActivity(intent);
        });
        unreadIcon = actionBarView.findViewById(R.id.img_unread_icon);
        // 加号菜单
        moreOptionButton = actionBarView.findViewById(R.id.imgBtn_actionbar_option_add);
        // What the add button does depends on the current page, checked against the indicator tags
        // in order: pin, contacts, chats, then the message center.
        moreOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pin check comes first and guards against null because the pin indicator
                // exists only after addPinFragment.
                if (indicatorPin != null && indicatorPin.getTag() != null && (Integer) indicatorPin.getTag() == tabIndex) {
                    Intent intent = new Intent(MainActivity.this, PinCreateActivity.class);
                    startActivity(intent);
                } else if (indicatorContact.getTag() != null && (Integer) indicatorContact.getTag() == tabIndex) {
                    Intent intent = new Intent(MainActivity.this, SearchFriendActivity.class);
                    startActivity(intent);
                } else if (indicatorChat.getTag() != null && (Integer) indicatorChat.getTag() == tabIndex) {
                    optionMenu = new OptionMenu(v.getContext());
                    optionMenu.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.menuItemCreateGroup) {
                                BasePickActivity.startPickActivity(MainActivity.this, CreateGroupActivity.class,
                                        null, null, 3000, 1);
                            } else if (v.getId() == R.id.menuItemAddFriend) {
                                Intent intent = new Intent(MainActivity.this, SearchFriendActivity.class);
                                startActivity(intent);
                            } else if (v.getId() == R.id.menuItemStartScanning) {
                                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
                            } else if (v.getId() == R.id.menuItemCreatePIN) {
                                Intent intent = new Intent(MainActivity.this, PinCreateActivity.class);
                                startActivity(intent);
                            } else if (v.getId() == R.id.rceCampusCardPayment) {
                                // 校园卡支付
                                Intent intent = new Intent(MainActivity.this, RceWebViewActivity.class);
                                intent.putExtra(Const.URL, "https://campus.example/?id=63&state=0018");
                                startActivity(intent);
                            }

                            // List clicks in the chats fragment are turned off for 300 ms after
                            // any menu item, then turned back on.
                            chatsFragment.disableListClick();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    chatsFragment.enableListClick();
                                }
                            }, 300);

                            optionMenu.dismiss();
                        }
                    });

                    // The menu is dropped below the add button, shifted by the button's x position
                    // within its parent.
                    optionMenu.showAsDropDown(moreOptionButton, (int) moreOptionButton.getX(), 0);
                } else if (indicatorMessage.getTag() != null && (Integer) indicatorMessage.getTag() == tabIndex) {
                    View root = LayoutInflater.from(MainActivity.this).inflate(R.layout.message_pop_menu, null);
                    AppCompatTextView menuListTextView = root.findViewById(R.id.tv_menu_list);
                    // The label shows the current mode of the selected message tab: tab 0 uses
                    // viewType and the others use noticeViewType, where 0 is list and 1 is card.
                    int currentTabIndex = messageFragment.getCurrentTabIndex();
                    if (currentTabIndex == 0) {
                        menuListTextView.setText(viewType == 0 ? "列表消息" : "卡片消息");
                        menuListTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(viewType == 0 ? R.drawable.ic_pop_menu_list : R.drawable.ic_pop_menu_card), null, null, null);
                    } else {
                        menuListTextView.setText(noticeViewType == 0 ? "列表消息" : "卡片消息");
                        menuListTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(noticeViewType == 0 ? R.drawable.ic_pop_menu_list : R.drawable.ic_pop_menu_card), null, null, null);
                    }

                    // Each tap flips the mode of the current tab between 0 and 1 and pushes the
                    // new mode to the fragment; the two tabs keep separate modes.
                    root.findViewById(R.id.tv_menu_list).setOnClickListener(view -> {
                        popupWindow.dissmiss();
                        if (messageFragment.getCurrentTabIndex() == 0) {
                            if (viewType == 0) {
                                messageFragment.updateViewType(1);
                                viewType = 1;
                            } else {
                                messageFragment.updateViewType(0);
                                viewType = 0;
                            }
                        } else {
                            if (noticeViewType == 0) {
                                messageFragment.updateViewType(1);
                                noticeViewType = 1;
                            } else {
                                messageFragment.updateViewType(0);
                                noticeViewType = 0;
                            }
                        }
                    });
                    root.findViewById(R.id.tv_menu_read).setOnClickListener(view -> {
                        popupWindow.dissmiss();
                        // Marks every item of the selected tab's type as read on the server.
                        requestAllRead(messageFragment.getCurrentTabType());
                    });
                    popupWindow = new CommonPopupWindow.PopupWindowBuilder(MainActivity.this)
                            .setView(root)
                            .create();
                    popupWindow.showAsDropDown(moreOptionButton, (int) moreOptionButton.getX(), 0);
                }
            }
        });

        pinOptionLayout = actionBarView.findViewById(R.id.ll_pin_option);
        pinTypeButton = actionBarView.findViewById(R.id.tv_actionbar_option_pin);
        pinTypeButton.setText(getResources().getString(R.string.rce_pin_title));
        pinOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PinOptionMenu pinOptionMenu = new PinOptionMenu(v.getContext());
                pinOptionMenu.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.pin_received_and_sent) {
                            pinFragment.refreshFragmentByPinType(PinTask.PinBoxType.ALL.getValue());
                            pinTypeButton.setText(getResources().getString(R.string.rce_pin_title));
                        } else if (v.getId() == R.id.pin_received) {
                            pinFragment.refreshFragmentByPinType(PinTask.PinBoxType.INBOX.getValue());
                            pinTypeButton.setText(getResources().getString(R.string.rce_pin_received));
                        } else if (v.getId() == R.id.pin_sent) {
                            pinFragment.refreshFragmentByPinType(PinTask.PinBoxType.OUTBOX.getValue());
                            pinTypeButton.setText(getResources().getString(R.string.rce_pin_sent));
                        }
                        pinOptionMenu.dismiss();
                    }
                });
                // The pin filter menu sits under the filter label, shifted 18 dp to the left of
                // the label's x position.
                pinOptionMenu.showAsDropDown(pinTypeButton, (int) pinTypeButton.getX() - RongUtils.dip2px(18), 0);
            }
        });
    }

    /**
     * Called for indicator taps; the view's tag gives the target page. It switches pages without
     * animation and refreshes the bar itself rather than waiting for onPageSelected.
     */
    public void onTabIndicatorItemClick(View view) {
        int position = (Integer) view.getTag();
        if (position == TAB_CHATS_INDEX) {
            // Only page 0 takes part. Tapping at 0 ms opens the window, a tap at 500 ms focuses
            // the next unread chat, and a tap at 900 ms starts a new window instead.
            if (isChatTabDoubleClick) {
                isChatTabDoubleClick = false;
                chatsFragment.focusUnreadItem();
            } else {
                isChatTabDoubleClick = true;
                view.removeCallbacks(chatTabDoubleClickRunnable);
                view.postDelayed(chatTabDoubleClickRunnable, 800);
            }
        }
        // Switching to the page that is already shown fires no page-change callback, so tabIndex
        // and the bar are set here directly.
        viewPager.setCurrentItem(position, false);
        tabIndex = position;
        refreshActionBar(view.getId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so the main screen and
        // its tabs stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * None of the login-state callbacks act on anything; each one only logs.
     */
    @Override
    public void onLoginSuccess() {
        Log.e(TAG, "onLoginSuccess: ------------------");
    }

    @Override
    public void onLoginFailure(RceErrorCode rceErrorCode, LoginInfo loginInfo) {
        Log.e(TAG, "onLoginFailure: -------------------");
    }

    @Override
    public void onInactive() {
        Log.e(TAG, "onInactive: -------------------");
    }

    @Override
    public void onReLogin(ITask.ReLoginType reloginType) {
        Log.e(TAG, "onReLogin: ----------------------");
    }

    @Override
    public void onConnectSuccess() {
        Log.e(TAG, "onConnectSuccess: --------------------");
    }

    /**
     * Last unread notice count from the server; addMessagesFragment and getUnifyNoticeNumber
     * decide from it whether the message badge shows.
     */
    private int unifyNoticeCount = 0;

    /**
     * Sends the tab type as a string in a PUT request; on success it reloads the selected tab's
     * data and fetches the badge count again.
     */
    private void requestAllRead(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        HttpUtils.getInstance().put("/api/unify/notice/allRead", map, new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (messageFragment.getCurrentTabIndex() == 0) {
                    messageFragment.updateData("todo");
                } else {
                    messageFragment.updateData("notice");
                }
                getUnifyNoticeNumber();

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }


    //获取通知未读数量
    private void getUnifyNoticeNumber() {
        // Reads notReadNum from the JSON reply and shows it on the message badge when positive; a
        // missing field or bad JSON prints the stack trace and leaves the badge as it was.
        HttpUtils.getInstance().get("/api/unify/notice/notRead", new HttpUtils.DataCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The count is stored even when it is zero, which hides the badge below.
                    unifyNoticeCount = jsonObject.getInt("notReadNum");
                    if (unifyNoticeCount > 0) {
                        indicatorMessage.setRemindVisible(true);
                        indicatorMessage.setRemindText(String.valueOf(unifyNoticeCount));
                    } else {
                        indicatorMessage.setRemindVisible(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {


            }
        });
    }


    /**
     * New-version callback; it may arrive off the main thread, so the Me badge is changed via
     * runOnUiThread, where showVersionRemind is also set.
     */
    @Override
    public void onChanged() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                indicatorMe.setRemindType(TabIndicatorItemView.RemindType.REMIND_NORMAL);
                indicatorMe.setRemindVisible(true);
                indicatorMe.setRemindText("");
                showVersionRemind = true;
            }
        });
    }

    /**
     * With moment notices enabled and reported: 0 or less shows a dot, 1 to 99 shows the number in
     * a circle, 100 to 999 shows the rce_message_unread_count_99 string, and above 999 shows the
     * rce_no_read_message string.
     */
    @Override
    public void onMomentUnReadMessage(boolean status, int count) {
        if (status && MomentModule.isEnabled()) {
            indicatorMe.setRemindVisible(true);
            if (count <= 0) {
                indicatorMe.setRemindType(TabIndicatorItemView.RemindType.REMIND_NORMAL);
                indicatorMe.setRemindText("");
            } else if (count > 0 && count < 100) {
                indicatorMe.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT_DISDRAGGABLE);
                indicatorMe.setUseCircleUnReadView(true);
                indicatorMe.setRemindText(String.valueOf(count));
            } else if (count >= 100 && count <= 999) {
                indicatorMe.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT_DISDRAGGABLE);
                indicatorMe.setUseCircleUnReadView(false);
                indicatorMe.setRemindText(getString(R.string.rce_message_unread_count_99));
            } else if (count > 999) {
                indicatorMe.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT_DISDRAGGABLE);
                indicatorMe.setUseCircleUnReadView(true);
                indicatorMe.setRemindText(getString(R.string.rce_no_read_message));
            }
        } else if (showVersionRemind) {
            indicatorMe.setRemindType(TabIndicatorItemView.RemindType.REMIND_NORMAL);
            indicatorMe.setRemindVisible(true);
            indicatorMe.setRemindText("");
        } else {
            // When there is no moment notice and no pending version, the badge is hidden only if
            // the count is 0 or less or moments are disabled; a positive count with moments
            // enabled keeps the badge as it is.
            if (count <= 0 || !MomentModule.isEnabled()) {
                indicatorMe.setRemindVisible(false);
            }
        }
    }

    /**
     * Uses indicatorPin, so it relies on addPinFragment having run. Unread pins take priority: 1
     * to 99 shows the number and 100 or more shows the rce_no_read_message string. Only
     * unconfirmed sent pins give a plain dot, and with neither the badge is hidden.
     */
    @Override
    public void onUpdateNewPinInfo(int count, int unconfirmedSent) {
        if (count > 0) {
            indicatorPin.setRemindVisible(true);
            indicatorPin.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT_DISDRAGGABLE);
            if (count > 0 && count < 100) {
                indicatorPin.setRemindText(String.format("%s", count));
            } else {
                indicatorPin.setRemindText(getString(R.string.rce_no_read_message));
            }
        } else if (unconfirmedSent > 0) {
            indicatorPin.setRemindVisible(true);
            indicatorPin.setRemindType(TabIndicatorItemView.RemindType.REMIND_NORMAL);
            indicatorPin.setRemindText(" ");
        } else {
            indicatorPin.setRemindVisible(false);
        }
    }

    /**
     * Returns to the chats page without animation unless it is already showing.
     */
    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.BackToConversationListEvent event) {
        if (viewPager.getCurrentItem() != TAB_CHATS_INDEX)
            viewPager.setCurrentItem(TAB_CHATS_INDEX, false);
    }

    /**
     * The count is shown as a number below 100; 100 or more shows the rce_no_read_message string,
     * and zero or less hides the badge.
     */
    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.FriendRequestEvent event) {
        int friendRequestUnreadCount = event.getRequestUnreadCount();
        if (friendRequestUnreadCount > 0) {
            indicatorContact.setRemindVisible(true);
            indicatorContact.setRemindText(friendRequestUnreadCount < 100 ? String.format("%s", friendRequestUnreadCount) : getString(R.string.rce_no_read_message));
        } else {
            indicatorContact.setRemindVisible(false);
        }
    }

    /**
     * Passes the push error code from the event on to the push client's error handler, with this
     * activity as context.
     */
    public void onEventMainThread(cn.rongcloud.rce.lib.model.Event.ResolveHWPushEvent event) {
        RongPushClient.resolveHWPushError(MainActivity.this, event.getErrorCode());
    }

    /**
     * Only a message whose platform is PC opens the multi-client screen; other platforms are
     * ignored.
     */
    public void onEventMainThread(RCEMultiClientMessage message) {
        if (message.getPlatformType().getValue() == RCEMultiClientMessage.PlatformType.PC.getValue()) {
            Intent intent = new Intent(MainActivity.this, RCEMultiClientActivity.class);
            startActivity(intent);
        }
    }

    /**
     * A CLEAR action only shows a toast, while any other action also logs out. Both cases then
     * open login in a cleared task with the logout flag and finish this screen.
     */
    public void onEventMainThread(RCEDeviceMonitorMessage message) {
        if (message.getActionType().getValue() == RCEDeviceMonitorMessage.ActionType.CLEAR.getValue()) {
            Toast.makeText(this, R.string.rce_equipment_has_been_cleared, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.rce_equipment_has_been_locked, Toast.LENGTH_SHORT).show();
            AuthTask.getInstance().logout(null);
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(Const.LOGOUT, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A non-empty company name shows the welcome toast with that name and closes this screen; an
     * empty name does nothing.
     */
    public void onEventMainThread(UserTypeChangedMessage message) {
        String companyName = message.getCompanyName();
        if (!TextUtils.isEmpty(companyName)) {
            Toast.makeText(this, String.format(getResources().getString(R.string.rce_welcome_to_new_company), companyName), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Any String posted on the bus appears as a dialog with a single acknowledge button that
     * cannot be cancelled.
     */
    public void onEventMainThread(String errorMessage) {
        PromptDialog promptDialog = PromptDialog.newInstance(this, "", errorMessage, getResources().getString(R.string.rce_ok_i_know), "");
        promptDialog.disableCancel();
        promptDialog.setCancelable(false);
        promptDialog.show();
    }

    /**
     * Shows or hides search and the add button. The call button is changed only when conference
     * calls are enabled for the user's type, whether staff or visitor; otherwise its visibility is
     * left as it was.
     */
    private void setActionBarButtonVisible(boolean visible) {
        searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        moreOptionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        boolean isCallable;
        if (CacheTask.getInstance().getMyStaffInfo().getUserType().equals(UserType.STAFF)) {
            isCallable = FeatureConfigManager.getInstance().conferenceCallEnableAsStaff();
        } else {
            isCallable = FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor();
        }
        // For a user without call access this branch is skipped, so a hide request does not touch
        // the call button either.
        if (isCallable) {
            callButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onEventMainThread(TodoNoticeEvent.UnReadCountEvent event) {
        getUnifyNoticeNumber();
    }

    /**
     * Recomputes the secret-chat dot from the stored id list: it shows if any entry still has a
     * new message, and it is hidden when none do or nothing is stored.
     */
    public void onEventMainThread(SecretEvent.UnReadCountEvent event) {
        String createSecretChatIds = (String) SPUtils.get(this, "CreateSecretChatIds", "");
        if (!TextUtils.isEmpty(createSecretChatIds)) {
            Gson gson = new Gson();
            CreateSecretChatIdsBean bean = gson.fromJson(createSecretChatIds, CreateSecretChatIdsBean.class);
            boolean hasNewMessage = false;
            for (CreateSecretChatIdsBean.Item item : bean.getIds()) {
                if (item.isHasNewMessage()){
                    hasNewMessage = true;
                    break;
                }
            }
            if (hasNewMessage) {
                unreadIcon.setVisibility(View.VISIBLE);
            } else {
                unreadIcon.setVisibility(View.GONE);
            }
        } else {
            unreadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Expired-session dialog. Its positive button clears preferences, sets "isFirst" back to true,
     * logs out and opens login in a cleared task.
     */
    public void onEventMainThread(ReLoginEvent event) {
        PromptDialog promptDialog = PromptDialog.newInstance(this, "", "用户登录信息已过期", "重新登录");
        promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                SPUtils.clear(MainActivity.this);
                SPUtils.put(MainActivity.this, "isFirst", true);
                // Only the first DefaultExtensionModule found is unregistered before logging out.
                List<IExtensionModule> extensionModules = RongExtensionManager.getInstance().getExtensionModules();
                for (IExtensionModule moduleitem : extensionModules) {
                    if (moduleitem instanceof DefaultExtensionModule) {
                        RongExtensionManager.getInstance().unregisterExtensionModule(moduleitem);
                        break;
                    }
                }
                AuthTask.getInstance().logout(null);
                NotificationModule.removeCount(RceApp.getInstance().getApplicationContext());
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtra(Const.LOGOUT, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                // The lock state is set to 1 after finish, the same state that unlock() sets.
                LockManager.getInstance().setLockState(1);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        promptDialog.show();
    }
}
