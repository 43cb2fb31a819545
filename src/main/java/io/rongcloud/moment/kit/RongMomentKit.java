package io.rongcloud.moment.kit;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.lib.RongMomentClient;

/**
 * Entry of the moment module for the app: signs the module in and supplies user names and
 * avatars to the moment screens.
 */
public class RongMomentKit {
    private static final RongMomentKit INSTANCE = new RongMomentKit();

    public static RongMomentKit getInstance() {
        return INSTANCE;
    }

    /**
     * Signs the moment client in as userId; cookie is the value of the app's login cookie.
     */
    public void initCookie(Context context, String appKey, String cookie, String userId) {
        RongMomentClient.getInstance().init(context, appKey, cookie, userId);
    }

    /**
     * Looks the user up in the staff directory and calls back on the main thread with the name
     * and the portrait URI (empty when the staff member has no portrait). Nothing is called back
     * for an unknown user.
     */
    public void getUserInfo(String userId, MomentUserInfoProvider.Callback callback) {
        UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                String portrait = staffInfo.getPortraitUrl();
                callback.onSnycUserInfo(new UserInfo(staffInfo.getUserId(), staffInfo.getName(),
                        TextUtils.isEmpty(portrait) ? Uri.EMPTY : Uri.parse(portrait)));
            }
        });
    }

    /**
     * Source of user info for the moment screens.
     */
    public interface MomentUserInfoProvider {

        interface Callback {
            void onSnycUserInfo(UserInfo userInfo);
        }
    }
}
