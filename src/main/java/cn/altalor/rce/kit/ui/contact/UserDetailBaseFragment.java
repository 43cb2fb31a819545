package cn.altalor.rce.kit.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.config.MomentModule;
import cn.altalor.rce.kit.ui.call.CallActivity;
import cn.altalor.rce.kit.ui.widget.ListItemTextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * Frame of a user's detail page, for the user given as the "staffInfo" argument: the name with
 * the star-contact mark, a container for the subclass's detail rows, the friend request controls,
 * the moments row and the chat, call and phone actions. Arguments "fromSearchSelect" and
 * "fromFriendRequestList" tell where the page was opened from. With the watermark feature on, the
 * viewer's name is drawn across the page background.
 */
public abstract class UserDetailBaseFragment extends Fragment {

    private static final String ARG_STAFF_INFO = "staffInfo";
    private static final String ARG_FROM_SEARCH_SELECT = "fromSearchSelect";
    private static final String ARG_FROM_FRIEND_REQUEST_LIST = "fromFriendRequestList";
    private static final String STAR_CONTACTS = "rce_star_contacts";

    /** Told whether the host should offer its option menu for this user. */
    public interface OptionShowObserver {
        void showOption(boolean show);
    }

    /** The id of the user shown. */
    protected String userId;
    /** The shown name of the user: alias, else name. */
    protected String name;
    protected StaffInfo myStaffInfo;
    protected boolean isOpenWaterMark;
    protected FriendRelationship friendRelationship = new FriendRelationship(false, null);
    protected OptionShowObserver optionShowObserver;
    protected TextView showName;
    protected ViewGroup detailInfoLayout;
    protected Button btFriend;
    protected LinearLayout llChatButton;
    protected View momentLayout;
    private TextView starView;
    private TextView friendRequestContent;
    /** The page's mobile row once it shows the number; the Phone button dials only that. */
    private ListItemTextView shownCellPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StaffInfo staffInfo = requireArguments().getParcelable(ARG_STAFF_INFO);
        userId = staffInfo.getUserId();
        name = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
        myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_user_detail_base, container, false);
        if (isOpenWaterMark) {
            view.setBackground(new WatermarkDrawable(myStaffInfo.getName()));
        }
        showName = view.findViewById(R.id.rce_detail_name);
        starView = view.findViewById(R.id.rce_detail_star);
        detailInfoLayout = view.findViewById(R.id.rce_detail_info);
        friendRequestContent = view.findViewById(R.id.rce_detail_friend_request);
        btFriend = view.findViewById(R.id.rce_detail_friend_button);
        llChatButton = view.findViewById(R.id.rce_detail_chat);
        momentLayout = view.findViewById(R.id.rce_detail_moment);
        momentLayout.setVisibility(MomentModule.isEnabled() ? View.VISIBLE : View.GONE);
        momentLayout.setOnClickListener(v -> MomentModule.startPrivateMomentActivity(v, userId, null));
        view.findViewById(R.id.rce_send_message_ll).setOnClickListener(v ->
                RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.PRIVATE, userId, name));
        view.findViewById(R.id.rce_profile_video_ll).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), CallActivity.class)));
        view.findViewById(R.id.rce_profile_phone_ll).setOnClickListener(v -> {
            if (shownCellPhone != null) {
                shownCellPhone.performClick();
            }
        });
        return view;
    }

    public FriendRelationship getFriendRelationship() {
        return friendRelationship;
    }

    public boolean isFromSearchSelect() {
        return requireArguments().getBoolean(ARG_FROM_SEARCH_SELECT);
    }

    public boolean isFromFriendRequestList() {
        return requireArguments().getBoolean(ARG_FROM_FRIEND_REQUEST_LIST);
    }

    /**
     * Shows whether the user is one of the viewer's star contacts; a tap on the mark turns it on
     * or off (kept per viewer on this device).
     */
    protected void initStarContactInfo() {
        final String key = myStaffInfo.getUserId() + ":" + userId;
        final SharedPreferences stars =
                requireContext().getSharedPreferences(STAR_CONTACTS, Context.MODE_PRIVATE);
        showStar(stars.getBoolean(key, false));
        starView.setOnClickListener(v -> {
            showStar(!starView.isSelected());
            stars.edit().putBoolean(key, starView.isSelected()).apply();
        });
    }

    private void showStar(boolean starred) {
        starView.setSelected(starred);
        starView.setText(starred ? R.string.rce_detail_star_on : R.string.rce_detail_star_off);
    }

    /**
     * Offers the friend request controls: accept, when the user invited the viewer (with the
     * request shown), else send a request.
     */
    protected void initFriendRequestView(boolean invited) {
        btFriend.setVisibility(View.VISIBLE);
        btFriend.setEnabled(true);
        setFriendRequestContentVisible(invited);
        if (invited) {
            btFriend.setText(R.string.rce_detail_accept_friend);
            btFriend.setOnClickListener(v -> FriendTask.getInstance().acceptFriendRequest(userId,
                    new SimpleResultCallback<FriendInfo>() {
                        @Override
                        public void onSuccessOnUiThread(FriendInfo friendInfo) {
                            updateFriendInfo(friendInfo);
                        }
                    }));
        } else {
            btFriend.setText(R.string.rce_detail_add_friend);
            btFriend.setOnClickListener(v -> FriendTask.getInstance().requestFriend(userId, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    btFriend.setText(R.string.rce_detail_request_sent);
                    btFriend.setEnabled(false);
                }
            }));
        }
    }

    protected void setFriendRequestContentVisible(boolean visible) {
        friendRequestContent.setText(getString(R.string.rce_detail_friend_request, name));
        friendRequestContent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The user became the viewer's friend: the request controls give way to the chat actions.
     */
    protected void updateFriendInfo(FriendInfo friendInfo) {
        setFriendRequestContentVisible(false);
        btFriend.setVisibility(View.GONE);
        llChatButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the superior row of the page only when there is a superior to show.
     */
    protected void setSuperiorVisibility(boolean pathEmpty, View view) {
        view.findViewById(R.id.liv_superior).setVisibility(pathEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the page's superior row with the superior's name; without a superior, or with the
     * organization structure feature off, the row is hidden.
     */
    protected void updateManagerInfo(String supervisorId, final View itemContainer) {
        if (TextUtils.isEmpty(supervisorId)
                || !FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE)) {
            setSuperiorVisibility(true, itemContainer);
            return;
        }
        UserTask.getInstance().getStaffInfo(supervisorId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo superior) {
                ListItemTextView row = itemContainer.findViewById(R.id.liv_superior);
                row.setDetail(TextUtils.isEmpty(superior.getAlias()) ? superior.getName() : superior.getAlias());
                setSuperiorVisibility(false, itemContainer);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                setSuperiorVisibility(true, itemContainer);
            }
        });
    }

    /**
     * A tap on the page's mobile row, or on the Phone button, dials the number the row shows.
     */
    protected void initCellPhoneAction(View itemContainer) {
        final ListItemTextView cellPhone = itemContainer.findViewById(R.id.liv_cellphone);
        cellPhone.setOnClickListener(v -> dial(cellPhone.getDetailTextView().getText().toString()));
        shownCellPhone = cellPhone;
    }

    protected void dial(String number) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * The viewer's name repeated in faint diagonal rows.
     */
    private static class WatermarkDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;

        WatermarkDrawable(String text) {
            this.text = text;
            paint.setColor(Color.argb(28, 0, 0, 0));
            paint.setTextSize(40);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            canvas.save();
            canvas.rotate(-30, getBounds().exactCenterX(), getBounds().exactCenterY());
            float step = paint.measureText(text) + 120;
            for (float y = -getBounds().height(); y < 2 * getBounds().height(); y += 200) {
                for (float x = -getBounds().width(); x < 2 * getBounds().width(); x += step) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
