package cn.altalor.rce.kit.provider;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.altalor.rce.kit.config.SightModule;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * Connects the IM kit to the app's data: user names and portraits come from the staff directory,
 * and the sight message view is registered when the sight module is bundled.
 */
public class ProviderConfig {

    private ProviderConfig() {
    }

    public static void init(Context context) {
        // The kit asks for users it has not cached. The directory answers later, so nothing is
        // returned now and the kit's cache is refreshed when the staff entry arrives.
        RongIM.setUserInfoProvider(userId -> {
            UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staff) {
                    String portrait = staff.getPortraitUrl();
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(staff.getUserId(), staff.getName(),
                            TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait)));
                }
            });
            return null;
        });
        if (SightModule.isMounted()) {
            RongIM.registerMessageTemplate(SightModule.getSightMessageItemProvider());
        }
    }
}
