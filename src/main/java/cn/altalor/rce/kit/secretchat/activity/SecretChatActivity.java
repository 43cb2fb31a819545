/*
 * Hosts an encrypted one-to-one chat with the user named in the Const.TARGET_ID extra. onCreate
 * builds an action bar showing the self-destruct timer, subscribes to the peer's login presence,
 * sets a default timer if none is stored, shows the chat fragment, and registers for EventBus and
 * encrypted-session callbacks. Session callbacks for the target toggle a wait cover and a quit
 * cover, and switch the fragment's URI from the PRIVATE to the ENCRYPTED conversation type once
 * the session is established. Presence results show the wait cover while the peer is offline and
 * schedule a resubscribe. onDestroy undoes the subscription, the pending resubscribe, the listener
 * and the EventBus registration.
 */
package cn.altalor.rce.kit.secretchat.activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.lib.PresenceTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.PresenceInfo;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.secretchat.SecretChatManager;
import cn.altalor.rce.kit.secretchat.fragment.SecretChatFragment;
import cn.altalor.rce.kit.tasks.SecretChatTask;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.Const;
import cn.altalor.rce.kit.ui.utils.Utils;
import cn.altalor.rce.kit.ui.widget.BottomPickerDialog;
import cn.altalor.rce.kit.ui.widget.CommonPopupWindow;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SecretChatActivity extends BaseActivity {

    /**
     * getSecretChatFragment looks the fragment up by this tag and creates it under the same tag,
     * so repeated calls reuse one instance once it is added.
     */
    private static final String FRAGMENT_TAG_SECRET_CHAT = "secret_chat";

    /**
     * This is the peer id. Every session callback compares incoming ids with it and ignores events
     * for other users.
     */
    private String mTargetId;
    /**
     * The wait cover is shown while the peer is offline or after a cancel. It is hidden on
     * response, on establishment and on termination.
     */
    private View mWaitCoverView;
    /**
     * The quit cover is shown only after termination. Tapping it removes the conversation and
     * leaves the screen.
     */
    private View mQuitCoverView;

    private TextView mTimerTextView;
    private ImageView mTimerImageView;
    CommonPopupWindow popupWindow;
    /**
     * Holds the most recently scheduled resubscribe so onDestroy can remove it from the UI
     * handler. Only the latest runnable is remembered.
     */
    private Runnable reSubscribe;

    /**
     * Maps each presence entry title to its latest status. It is merged across responses, so
     * titles missing from a newer response keep their older values.
     */
    private HashMap<String, LoginStatus> loginStatusCache = new HashMap<>();

    /**
     * Deletes the ENCRYPTED conversation with this peer, with no result callback, and then closes
     * the screen.
     */
    private View.OnClickListener mQuitButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RongIM.getInstance().removeConversation(Conversation.ConversationType.ENCRYPTED, mTargetId, null);
            finish();
        }
    };

    /**
     * Every view change in these callbacks is posted with runOnUiThread before views are touched.
     */
    private RongIMClient.EncryptedSessionConnectionListener mEncryptedSessionListener = new RongIMClient.EncryptedSessionConnectionListener() {
        @Override
        public void onEncryptedSessionRequest(final String userId, final boolean accepted) {

        }

        @Override
        public void onEncryptedSessionResponse(String userId) {
            // A response from the peer removes the wait cover.
            if (TextUtils.equals(userId, mTargetId)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitCoverView.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void onEncryptedSessionEstablished(String userId) {
            if (TextUtils.equals(userId, mTargetId)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitCoverView.setVisibility(View.GONE);
                        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                                .appendPath("conversation").appendPath(Conversation.ConversationType.ENCRYPTED.getName())
                                .appendQueryParameter("targetId", mTargetId).build();
                        RLog.e("onEncryptedSessionEstablished", uri.toString());
                        // The fragment already exists from onCreate, so only its URI is swapped
                        // here.
                        getSecretChatFragment().setUri(uri);
                        refreshActionBar();
                    }
                });
            }
        }

        @Override
        public void onEncryptedSessionCanceled(String userId) {
            if (TextUtils.equals(userId, mTargetId)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The wait cover reappears unless getEncryptedSessionStatus returns 3 for
                        // this target.
                        if (RongIM.getInstance().getEncryptedSessionStatus(SecretChatActivity.this, mTargetId) != 3) {
                            mWaitCoverView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        @Override
        public void onEncryptedSessionTerminated(String userId) {
            if (TextUtils.equals(userId, mTargetId)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the wait cover with the quit cover, collapses the input
                        // extension, and clears any typed draft. The draft is cleared only when it
                        // is non-empty, so an empty box is left untouched.
                        mWaitCoverView.setVisibility(View.GONE);
                        mQuitCoverView.setVisibility(View.VISIBLE);
                        SecretChatActivity.this.getSecretChatFragment().collapseExtension();
                        CharSequence text = SecretChatActivity.this.getSecretChatFragment().getInputEditText().getText();
                        if (text != null && text.length() > 0)
                            SecretChatActivity.this.getSecretChatFragment().getInputEditText().setText(null);
                        refreshActionBar();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, SecretChatActivity.this);
        Utils.setLightStatusBar(SecretChatActivity.this);
        setContentView(R.layout.rce_secret_chat_activity_chat);
        mTargetId = getIntent().getStringExtra(Const.TARGET_ID);
        mWaitCoverView = findViewById(R.id.rce_cover_wait);
        mQuitCoverView = findViewById(R.id.rce_cover_quit);
        mQuitCoverView.setOnClickListener(mQuitButtonClickListener);
        initActionBar();
        RLog.e(TAG, "subscribeLoginStatus");
        subscribeLoginStatus();

        // A stored time of 0 counts as unset and gets 10 seconds, which is one of the four picker
        // choices.
        if (SecretChatTask.getSelfDestructTime(this, mTargetId) == 0) {
            SecretChatTask.getInstance().setSelfDestructTime(mTargetId, 10L);
            // The bar was drawn before, and this screen hears timer events only once registered below.
            refreshActionBar();
        }
        // getSecretChatFragment adds the fragment first when it is missing, so show() always has a
        // fragment to act on.
        getSupportFragmentManager().beginTransaction().show(getSecretChatFragment()).commit();
        // Registration is needed for onEventMainThread to receive UpdateSelfDestructTimeEvent.
        EventBus.getDefault().register(this);
        RongIMClient.getInstance().addEncryptedSessionConnectionListener(mEncryptedSessionListener);
    }

    /**
     * Results that arrive after finishing are dropped. Each entry is cached by title, and
     * filterLoginState picks one status, whose offline state shows the wait cover. When duration
     * is positive, the same method runs again after that many seconds; for example, 60 schedules a
     * call 60000 ms later.
     */
    private void subscribeLoginStatus() {
        RLog.e(TAG, "mTargetId=" + mTargetId);
        PresenceTask.getInstance().subscribeLoginStatus(mTargetId, new SimpleResultCallback<PresenceInfo>() {
            @Override
            public void onSuccessOnUiThread(PresenceInfo presenceInfo) {
                if (isFinishing()) {
                    return;
                }
                // A null result changes nothing and schedules no resubscribe.
                if (presenceInfo != null) {
                    List<PresenceInfo.DatasEntity> datasEntityList = presenceInfo.getDatas();
                    if (datasEntityList != null && datasEntityList.size() > 0) {
                        for (PresenceInfo.DatasEntity datasEntity : datasEntityList) {
                            // A title seen again overwrites its earlier status.
                            loginStatusCache.put(datasEntity.getTitle(), new LoginStatus(datasEntity.getTitle(), LoginStatus.LOGIN_STATUS.fromString(datasEntity.getValue()), datasEntity.getUpdateDt()));
                        }

                        LoginStatus loginStatus = filterLoginState(loginStatusCache);

                        RLog.e(TAG, loginStatus.getStatus().toString());

                        if (loginStatus.getStatus() == LoginStatus.LOGIN_STATUS.offline) {
                            mWaitCoverView.setVisibility(View.VISIBLE);
                        } else {
                            mWaitCoverView.setVisibility(View.GONE);
                        }
                    } else {
                        // No entries counts as offline, so this branch always shows the wait
                        // cover.
                        LoginStatus loginStatus = new LoginStatus("", LoginStatus.LOGIN_STATUS.offline, 0);
                        if (loginStatus.getStatus() == LoginStatus.LOGIN_STATUS.offline) {
                            mWaitCoverView.setVisibility(View.VISIBLE);
                        } else {
                            mWaitCoverView.setVisibility(View.GONE);
                        }
                    }
                    final long duration = presenceInfo.getDuration();
                    if (duration > 0) {
                        // 超过有效期再次请求
                        reSubscribe = new Runnable() {
                            @Override
                            public void run() {
                                subscribeLoginStatus();
                            }
                        };
                        // The call is posted on the shared UI handler. Each run subscribes again
                        // and may post again, so the chain continues until a response has no
                        // positive duration or onDestroy removes the pending runnable.
                        TaskManager.getInstance().getUiHandler().postDelayed(reSubscribe, duration * 1000);
                    }
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errCode) {
                super.onFailOnUiThread(errCode);
                RLog.e(TAG, errCode.toString());
            }
        });
    }

    /**
     * Returns the non-offline status with the greatest updateDt. On equal times, the first one met
     * in map iteration order is kept. If every status is offline, or the cache is empty, it
     * returns an offline placeholder with an empty title and time 0. Example: A online at 100, B
     * online at 200, C offline at 300 gives B.
     */
    private LoginStatus filterLoginState(HashMap<String, LoginStatus> loginStatusCache) {
        LoginStatus onlineLoginStatus = null;
        for (LoginStatus loginStatus : loginStatusCache.values()) {
            if (LoginStatus.LOGIN_STATUS.offline.equals(loginStatus.getStatus())) {
                continue;
            }
            if (onlineLoginStatus == null) {
                onlineLoginStatus = loginStatus;
                continue;
            }
            if (onlineLoginStatus.getUpdateDt() < loginStatus.getUpdateDt()) {
                onlineLoginStatus = loginStatus;
            }
        }

        if (onlineLoginStatus == null) {
            onlineLoginStatus = new LoginStatus("", LoginStatus.LOGIN_STATUS.offline, 0);
        }
        return onlineLoginStatus;
    }

    /**
     * Both the server subscription and any pending local resubscribe are cancelled, so no callback
     * restarts the chain.
     */
    private void unSubscribeLoginStatus() {
        PresenceTask.getInstance().unsubscribeLoginStatus(mTargetId);
        if (reSubscribe != null) {
            TaskManager.getInstance().getUiHandler().removeCallbacks(reSubscribe);
        }
    }

    /**
     * The timer icon and the timer text share one listener, and each tap builds a fresh picker
     * dialog.
     */
    private void initActionBar() {
        actionBar.setActionBar(R.layout.rce_secret_chat_action_bar_chat_activity);

        ImageView backBtn = findViewById(R.id.img_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTimerImageView = findViewById(R.id.img_timer);
        mTimerTextView = findViewById(R.id.tv_timer);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = createSettingSelfDestructTimeDialog();
                dialog.show();
            }
        };
        mTimerImageView.setOnClickListener(listener);
        mTimerTextView.setOnClickListener(listener);
        refreshActionBar();
    }


    /**
     * A positive stored time shows the available icon plus a label for 10, 30, 60 or 3600 seconds;
     * any other positive value gets an empty label. Zero or a negative value shows the unavailable
     * icon and no text.
     */
    private void refreshActionBar() {
        long timeLong = SecretChatTask.getSelfDestructTime(this, mTargetId);
        RLog.e("设置时间：", String.valueOf(timeLong));
        String timerStr;
        if (timeLong > 0) {
            mTimerImageView.setImageResource(R.drawable.rce_secret_set_time_available);
            timerStr = "";

            if (timeLong == 60 * 60L) {
                timerStr = getResources().getString(R.string.rce_secret_timer_one_hour);
            } else if (timeLong == 60L) {
                timerStr = getResources().getString(R.string.rce_secret_timer_one_minute);
            } else if (timeLong == 30L) {
                timerStr = getResources().getString(R.string.rce_secret_timer_30_seconds);
            } else if (timeLong == 10L) {
                timerStr = getResources().getString(R.string.rce_secret_timer_10_seconds);
            }

            mTimerTextView.setText(timerStr);
        } else {
            mTimerImageView.setImageResource(R.drawable.rce_secret_set_time_unavailable);
            mTimerTextView.setText(null);
        }
    }


    /**
     * When no fragment has the tag, a new one is created with a PRIVATE-type URI for the peer and
     * added to the container. The encrypted URI is set later, in onEncryptedSessionEstablished.
     */
    private SecretChatFragment getSecretChatFragment() {
        SecretChatFragment secretChatFragment = (SecretChatFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SECRET_CHAT);
        if (secretChatFragment == null) {
            secretChatFragment = new SecretChatFragment();

            secretChatFragment.setUri(Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                    .appendQueryParameter("targetId", mTargetId).build());

            getSupportFragmentManager().beginTransaction().add(R.id.rce_container_secret_chat, secretChatFragment, FRAGMENT_TAG_SECRET_CHAT).commitAllowingStateLoss();
        }
        return secretChatFragment;
    }


    private Dialog createSettingSelfDestructTimeDialog() {
        // Labels are matched to seconds by position, so the string array must list its items in
        // the same order as timerSeconds.
        final List<String> data = Arrays.asList(getResources().getStringArray(R.array.rce_secret_dialog_items_set_timer));
        final List<Long> timerSeconds = Arrays.asList(10L, 30L, 60L, 60 * 60L);

        long timer = SecretChatTask.getSelfDestructTime(this, mTargetId);

        int index = 0;

        if (timer >= 0) {
            // The current time picks the initial row; for example, a stored 30 selects index 1.
            index = timerSeconds.indexOf(timer);
        }

        BottomPickerDialog pickerDialog = new BottomPickerDialog(SecretChatActivity.this, data, index);
        pickerDialog.setOnDestructTimeListener((which) -> {
            // The row index maps straight to seconds; for example, row 3 stores 3600.
            long selfDestructTime = timerSeconds.get(which);
            RLog.e("selfDestructTime==", String.valueOf(selfDestructTime));
            SecretChatTask.getInstance().setSelfDestructTime(mTargetId, selfDestructTime);
            // The bar is redrawn directly after the choice is saved.
            refreshActionBar();
        });
        return pickerDialog;
    }

    /**
     * Runs on the main thread when the self-destruct time changes elsewhere, and redraws the bar
     * from the stored value.
     */
    public void onEventMainThread(Event.UpdateSelfDestructTimeEvent event) {
        refreshActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unSubscribeLoginStatus();
        RongIMClient.getInstance().removeEncryptedSessionConnectionListener(mEncryptedSessionListener);
        // Teardown also turns SecretChatManager's watching-activity flag back on.
        SecretChatManager.getInstance().setWatchingActivityEnable(true);
        EventBus.getDefault().unregister(this);
    }


}
