package cn.rongcloud.rce.lib.utils;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * Stand-in for the enterprise SDK's access rule for contact details: an executive's phone numbers
 * are shown only to friends and to other executives.
 */
public class IAM {

    public static boolean granted(boolean targetIsExecutive, boolean isFriend) {
        StaffInfo me = CacheTask.getInstance().getMyStaffInfo();
        return !targetIsExecutive || isFriend || (me != null && me.isExecutive());
    }
}
