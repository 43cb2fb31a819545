package cn.altalor.rce.kit.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.Const;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * The detail page (StaffDetailFragment) of the user whose id is given as Const.TARGET_ID, opened
 * from the contacts tab and from a portrait tap in a chat. The other extras
 * ("fromSearchSelect", "fromFriendRequestList") go on to the fragment.
 */
public class StaffDetailActivity extends BaseActivity {

    /**
     * Opens the page of the user whose portrait is tapped in a chat; other taps go on to the kit.
     */
    public static final RongIM.ConversationBehaviorListener PORTRAIT_CLICK = new RongIM.ConversationBehaviorListener() {
        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user) {
            if (user == null) {
                return false;
            }
            start(context, user.getUserId());
            return true;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }
    };

    public static void start(Context context, String userId) {
        context.startActivity(new Intent(context, StaffDetailActivity.class).putExtra(Const.TARGET_ID, userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        UserTask.getInstance().getStaffInfo(getIntent().getStringExtra(Const.TARGET_ID), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                StaffDetailFragment fragment = StaffDetailFragment.newInstance(staffInfo);
                fragment.requireArguments().putAll(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.ll_content, fragment).commitAllowingStateLoss();
            }
        });
    }
}
