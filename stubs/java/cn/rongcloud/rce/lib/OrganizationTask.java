package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the enterprise SDK's organization task: where users sit in the companies and
 * departments of the directory.
 */
public class OrganizationTask {
    private static final OrganizationTask sInstance = new OrganizationTask();

    public static OrganizationTask getInstance() {
        return sInstance;
    }

    /**
     * The user's memberships grouped by top company; each membership carries the path from the
     * top company down to the organization the user belongs to. A user of no company gets an
     * empty map.
     */
    public void getOrganizationInfoWithCompany(String userId,
                                               SimpleResultCallback<HashMap<CompanyInfo, List<OrganizationMemberInfo>>> callback) {
        Directory directory = Directory.get();
        HashMap<CompanyInfo, List<OrganizationMemberInfo>> map = new HashMap<>();
        for (String orgId : directory.membershipsOf(userId)) {
            List<OrganizationPathInfo> path = directory.pathOf(orgId);
            CompanyInfo company = directory.findCompany(path.get(0).getId());
            List<OrganizationMemberInfo> members = map.get(company);
            if (members == null) {
                members = new ArrayList<>();
                map.put(company, members);
            }
            members.add(new OrganizationMemberInfo(path));
        }
        callback.onSuccess(map);
    }

    /**
     * The ids of the executives who are not friends of the signed-in user (as an ArrayList).
     */
    public void getAllExecutiveIdsExceptFriends(SimpleResultCallback<List<String>> callback) {
        String me = CacheTask.getInstance().getUserId();
        Directory directory = Directory.get();
        List<String> ids = new ArrayList<>();
        for (StaffInfo staff : directory.allStaff()) {
            if (staff.isExecutive() && !staff.getUserId().equals(me) && !directory.areFriends(me, staff.getUserId())) {
                ids.add(staff.getUserId());
            }
        }
        callback.onSuccess(ids);
    }
}
