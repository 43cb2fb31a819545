/*
 * Shows the signed-in user's "me" page: a header with portrait, name, mobile and duty, plus
 * entries for profile editing, settings, QR code, about, moments, topics and the wallet.
 * onCreateView wires the entries, fetches the user's staff info from the server, starts an app
 * update check and asks the moment client for new feeds and the unread count. EventBus events,
 * registered from onCreate until onDestroy, re-run those moment queries or refresh the header. The
 * unread count and the new-feed flag are merged in updateRedMarker and reported, with update news,
 * to the RemindVersionCallback handed in through setNotificationVersionListener.
 */
package cn.altalor.rce.kit.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.config.MomentModule;
import cn.altalor.rce.kit.config.RedpacketModule;
import cn.altalor.rce.kit.ui.moment.TopicActivity;
import cn.altalor.rce.kit.ui.pin.PinEvent;
import cn.altalor.rce.kit.ui.utils.Const;
import cn.altalor.rce.kit.ui.utils.MainEvent;
import cn.altalor.rce.kit.ui.utils.StatusBarUtil;
import cn.altalor.rce.kit.ui.utils.Utils;
import cn.altalor.rce.kit.update.RemindVersionCallback;
import cn.altalor.rce.kit.update.UpdateApp;

import io.rong.callkit.util.SPUtils;
import io.rong.eventbus.EventBus;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.kit.event.MomentEvent;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.repo.FeedNewRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every entry and dispatches on the view id; the staff observer keeps the
 * header in step with profile changes made elsewhere.
 */
public class MeFragment extends Fragment implements View.OnClickListener, UserTask.StaffChangedObserver {

    private static final String TAG = MeFragment.class.getSimpleName();
    private AsyncImageView portraitImageView;
    private TextView nameTextView;
    private TextView dutyTextView;
    private TextView staffNoTextView;
    private TextView departmentTextView;
    /**
     * Null until the update check succeeds; it is passed to AboutActivity as is, so that screen
     * can get null.
     */
    private AppVersionInfo versionInfo;
    private RemindVersionCallback remindCallback;
    private ImageView aboutRed;
    /**
     * Set only for a non-forced update, and only when a remind callback was already set when the
     * check answered.
     */
    private String updateUrl;
    private View topicView, topicDivider;
    private AsyncImageView imgMomentPortrait;
    private View viewRemind;
    private TextView tvMomentRemind;
    private int remindCount;
    /**
     * Last count from the moment client; updateRedMarker prefers it over hasNewFeed.
     */
    private int unReadCount;
    private boolean hasNewFeed = false;
    StaffInfo staffInfo;

    public MeFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy rather than the view's lifetime, so handlers
        // act on the view fields from the latest onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.changeStatusBar(true, getActivity());
        View view = inflater.inflate(R.layout.rce_fragment_me, container, false);
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, view.findViewById(R.id.re_view));
        StatusBarUtil.setLightMode(getActivity());
        portraitImageView = view.findViewById(R.id.img_user_portrait);
        nameTextView = view.findViewById(R.id.tv_user_name);
        staffNoTextView = view.findViewById(R.id.tv_staff_no);
        departmentTextView = view.findViewById(R.id.tv_department);
        dutyTextView = view.findViewById(R.id.tv_duty);

        view.findViewById(R.id.ll_set_user_info).setOnClickListener(this);
        view.findViewById(R.id.liv_me_setting).setOnClickListener(this);
        view.findViewById(R.id.liv_qrcode).setOnClickListener(this);
        aboutRed = view.findViewById(R.id.rce_about_red);
        RelativeLayout aboutItem = view.findViewById(R.id.rce_about_item);
        aboutItem.setOnClickListener(this);
        View allMomentView = view.findViewById(R.id.liv_all_moment);
        topicView = view.findViewById(R.id.liv_topic);
        topicDivider = view.findViewById(R.id.rce_topic_divider);
        View meMomentView = view.findViewById(R.id.liv_me_moment);
        tvMomentRemind = view.findViewById(R.id.tv_moment_remind);
        imgMomentPortrait = view.findViewById(R.id.img_moment_portrait);
        viewRemind = view.findViewById(R.id.view_moment_remind);

        // Without the moment module these two entries get no listener and taps on them do nothing.
        if (MomentModule.isEnabled()) {
            allMomentView.setOnClickListener(this);
            meMomentView.setOnClickListener(this);
        }
        //话题入口
        topicView.setOnClickListener(this);
        // 钱包
        View walletView = view.findViewById(R.id.liv_my_wallet);
        // 当且仅当功能开关开启，且红包模块挂载时，才显示钱包入口
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REDPACKET)
                && RedpacketModule.isMounted()) {
            walletView.setOnClickListener(this);
            walletView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.rce_divider_wallet).setVisibility(View.VISIBLE);
        } else {
            walletView.setVisibility(View.GONE);
            view.findViewById(R.id.rce_divider_wallet).setVisibility(View.GONE);
        }
        // 获取用户信息
        UserTask.getInstance().getStaffInfoFromServer(CacheTask.getInstance().getUserId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                MeFragment.this.staffInfo = staffInfo;
                if (MeFragment.this.staffInfo != null) {
                    updatePortraitImage(MeFragment.this.staffInfo);
                    nameTextView.setText(MeFragment.this.staffInfo.getName());
                    staffNoTextView.setText(MeFragment.this.staffInfo.getMobile());
                    dutyTextView.setText(MeFragment.this.staffInfo.getDuty());
                }
            }
        });
        // Paired with removeStaffChangedObserver in onDestroy; onChanged then keeps the header
        // current.
        UserTask.getInstance().addStaffChangedObserverObserver(this);
        // Only a non-forced update (forceUpgrade 0) marks the about item, and only if
        // remindCallback is already set at that moment; otherwise versionInfo is stored but no red
        // dot or URL appears.
        UpdateApp.checkUpdate(getActivity(), new Callback<AppVersionInfo>() {
            @Override
            public void onSuccess(AppVersionInfo data) {
                versionInfo = data;
                if (versionInfo.getForceUpgrade() == 0) {
                    if (remindCallback != null) {
                        remindCallback.onChanged();
                        aboutRed.setVisibility(View.VISIBLE);
                        updateUrl = versionInfo.getDownloadUrl();
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // A failed check is only printed, so the about item opens with null update extras.
                System.out.println(errorCode);
            }
        });

        // Initial state for the moment badges; the FeedHaveNew and UnReadCount events repeat these
        // calls later.
        loadFeedNewMoment();
        loadUnReadMoment();

        return view;
    }

    /**
     * Fills the department line from a JSON string: preference "userWork" equal to "0" picks
     * "userOrgencode", any other value, including the "" default, picks "org". A malformed string
     * or a missing key throws JSONException, which is printed and leaves the text unchanged.
     */
    private void updateViewStaffInfo(String userInfo) {
        String userWork = (String) SPUtils.get(getActivity(), "userWork", "");
        try {
            JSONObject userInfoJson = new JSONObject(userInfo);
            String org = userInfoJson.getString("org");
            String userOrgencode = userInfoJson.getString("userOrgencode");
            if (TextUtils.equals(userWork, "0")) {
                departmentTextView.setText(userOrgencode);
            } else {
                departmentTextView.setText(org);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The alias wins over the real name when it is non-empty, and that same display name is pushed
     * into the IM kit user cache so chat views match the header.
     */
    @Override
    public void onChanged(StaffInfo staffInfo) {
        updatePortraitImage(staffInfo);
        String nameStr = staffInfo.getName();
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            nameStr = staffInfo.getAlias();
        }
        nameTextView.setText(nameStr);
        UserInfo userInfo = new UserInfo(staffInfo.getUserId(), nameStr, Uri.parse(staffInfo.getPortraitUrl()));
        IMTask.IMKitApi.refreshUserInfoCache(userInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_set_user_info) {
            StaffInfo info = CacheTask.getInstance().getMyStaffInfo();
            Intent intent;
            if (info != null && info.getUserType() == UserType.VISITOR) {
                intent = new Intent(getActivity(), SetMyVisitorProfileActivity.class);
            } else {
                intent = new Intent(getActivity(), SetMyStaffProfileActivity.class);
            }

            // Request code 40 is matched in onActivityResult to apply the edited portrait and
            // name.
            startActivityForResult(intent, 40);
        } else if (v.getId() == R.id.liv_all_moment) {
            // A true result hides the moment portrait and remind dot; hasNewFeed is left as it
            // was, so updateRedMarker can still report a new feed.
            MomentModule.startPublicMomentActivity(v, new SimpleResultCallback<Boolean>() {
                @Override
                public void onSuccessOnUiThread(Boolean aBoolean) {
                    if (aBoolean) {
                        imgMomentPortrait.setVisibility(View.GONE);
                        viewRemind.setVisibility(View.GONE);
                    }
                }
            });
        } else if (v.getId() == R.id.liv_my_wallet) {
            // Reachable only when the wallet entry was made visible and given this listener above.
            RedpacketModule.startWalletActivity(getActivity());
        } else if (v.getId() == R.id.liv_me_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (v.getId() == R.id.rce_about_item) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            intent.putExtra("app_download_url", updateUrl);
            intent.putExtra("app_download_version_info", versionInfo);
            startActivity(intent);
        } else if (v.getId() == R.id.liv_me_moment) {
            // Opens the current IM user's own moments; the null callback means no result is
            // handled here.
            MomentModule.startPrivateMomentActivity(v, RongIMClient.getInstance().getCurrentUserId(), null);
        } else if (v.getId() == R.id.liv_qrcode) {
            startActivity(new Intent(getActivity(), MyQrCodeActivity.class));
        } else if (v.getId() == R.id.liv_topic) {
            Intent intent = new Intent(getActivity(), TopicActivity.class);
            startActivity(intent);
        }

    }

    public void onEventMainThread(MainEvent.TopicEvent topicEvent) {

    }

    public void onEventMainThread(MomentEvent.FeedHaveNewEvent event) {
        // Re-queries rather than trusting the event, so the remind dot reflects the server state.
        loadFeedNewMoment();
    }

    public void onEventMainThread(MomentEvent.UnReadCountEvent event) {
        loadUnReadMoment();
    }

    /**
     * This asks whether feeds newer than the last stored feed id exist. A positive answer is the
     * only thing that changes state here; ClearMomentUpdateEvent sets hasNewFeed back to false.
     */
    private void loadFeedNewMoment() {
        String feedId = RongMomentClient.getInstance().getLastFeedIdFromDb();
        RongMomentClient.getInstance().getFeedNew(feedId, new MomentUICallback<FeedNewRepo>() {
            @Override
            public void onSuccessOnUiThread(FeedNewRepo feedNewRepo) {
                // Only a positive answer changes anything; false leaves the dot and flag as they
                // were.
                if (feedNewRepo.isHasNew()) {
                    viewRemind.setVisibility(View.VISIBLE);
                    hasNewFeed = true;
                    updateRedMarker();
                }
            }
        });
    }

    /**
     * Badge rules by count: 0 or less hides it; 1 to 99 shows the number at the 18 size width (42
     * shows "42"); 100 to 999 shows the rce_message_unread_count_99 string at the 24 size width;
     * above 999 shows rce_no_read_message at the 18 size width. The count is stored before any
     * branch, so updateRedMarker always sees the latest value.
     */
    private void loadUnReadMoment() {
        RongMomentClient.getInstance().getUnreadCount(new MomentUICallback<UnreadCountRepo>() {
            @Override
            public void onSuccessOnUiThread(UnreadCountRepo unreadCountRepo) {
                // The answer can land after the fragment has left its activity.
                if (!isAdded()) {
                    return;
                }
                unReadCount = unreadCountRepo.getCount();
                if (unReadCount <= 0) {
                    tvMomentRemind.setVisibility(View.GONE);
                } else if (unReadCount < 100) {
                    tvMomentRemind.setVisibility(View.VISIBLE);
                    setRemindViewParms(true);
                    tvMomentRemind.setText(String.valueOf(unReadCount));
                } else if (unReadCount <= 999) {
                    tvMomentRemind.setVisibility(View.VISIBLE);
                    setRemindViewParms(false);
                    tvMomentRemind.setText(getString(R.string.rce_message_unread_count_99));
                } else {
                    tvMomentRemind.setVisibility(View.VISIBLE);
                    setRemindViewParms(true);
                    tvMomentRemind.setText(getString(R.string.rce_no_read_message));
                }
                updateRedMarker();
            }
        });
    }

    /**
     * Only the width changes; the cast needs the badge's parent to be a RelativeLayout.
     */
    private void setRemindViewParms(boolean isSmall) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvMomentRemind.getLayoutParams();
        if (isSmall) {
            lp.width = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_18);
        } else {
            lp.width = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_24);
        }
        tvMomentRemind.setLayoutParams(lp);
    }

    /**
     * remindCount is not assigned anywhere in this class, so the callback receives 0 here.
     * hasNewFeed is cleared too, so a later unread count does not bring the dot back.
     */
    public void onEventMainThread(Event.ClearMomentUpdateEvent event) {
        // Hides both moment indicators together with the flag.
        hasNewFeed = false;
        imgMomentPortrait.setVisibility(View.GONE);
        viewRemind.setVisibility(View.GONE);
        if (remindCallback != null) {
            remindCallback.onMomentUnReadMessage(false, remindCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both extras are optional: an empty portrait or name leaves that part of the header
        // unchanged, and each applied change posts a PinUserInfoChangeEvent.
        if (resultCode == Activity.RESULT_OK && requestCode == 40) {
            String portraitUrl = data.getStringExtra(Const.PORTRAIT);
            if (!TextUtils.isEmpty(portraitUrl)) {
                portraitImageView.setAvatar(Uri.parse(portraitUrl));
                EventBus.getDefault().post(new PinEvent.PinUserInfoChangeEvent());
            }

            String newName = data.getStringExtra(Const.NAME);
            if (!TextUtils.isEmpty(newName)) {
                nameTextView.setText(newName);
                // The generated avatar uses the name, so a rename also redraws the portrait, when
                // the staff info is cached (the editor opens without it too).
                StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
                if (myStaffInfo != null) {
                    updatePortraitImage(myStaffInfo);
                }
                EventBus.getDefault().post(new PinEvent.PinUserInfoChangeEvent());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreateView and onCreate, so no callbacks reach the
        // fragment after it is destroyed.
        UserTask.getInstance().removeStaffChangedObserver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Must be set before the update check and moment queries answer; results that arrive earlier
     * are not replayed.
     */
    public void setNotificationVersionListener(RemindVersionCallback callback) {
        remindCallback = callback;
    }

    /**
     * A big portrait URL wins; without one the avatar is built from the user id and name, which is
     * why a rename redraws it.
     */
    private void updatePortraitImage(StaffInfo staffInfo) {
        if (!TextUtils.isEmpty(staffInfo.getPortraitBigUrl())) {
            portraitImageView.setAvatar(staffInfo.getPortraitBigUrl(), R.drawable.rc_default_portrait);
        } else {
            portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
        }
    }

    /**
     * Reacts only when the updated staff is the signed-in user, compared by id against the cached
     * own staff info, and then also refreshes the current user record held by UserTask.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {

        StaffInfo info = event.getStaffInfo();
        if (info.getUserId().equals(CacheTask.getInstance().getMyStaffInfo().getUserId())) {
            nameTextView.setText(info.getName());
            updatePortraitImage(info);
            UserTask.getInstance().updateCurrentUserInfo(info);
        }

    }

    /**
     * Priority: a positive unread count is reported with its value (5 gives true, 5); otherwise a
     * new feed gives true with 0; otherwise false with 0. Nothing is reported without a callback.
     */
    private void updateRedMarker() {
        if (remindCallback != null) {
            if (unReadCount > 0) {
                remindCallback.onMomentUnReadMessage(true, unReadCount);
            } else if (unReadCount <= 0 && hasNewFeed) {
                remindCallback.onMomentUnReadMessage(true, 0);
            } else {
                remindCallback.onMomentUnReadMessage(false, 0);
            }
        }
    }
}
