package cn.altalor.rce.kit.ui.picker;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results for a new secret chat: leaves out the user themself and the executives who are
 * not their friends, as a secret chat cannot be started with them.
 */
public class SecretSearchAndSinglePickFragment extends SearchAndSinglePickFragment {

    @Override
    protected void onSearchResult(final List<StaffInfo> found) {
        OrganizationTask.getInstance().getAllExecutiveIdsExceptFriends(new SimpleResultCallback<List<String>>() {
            @Override
            public void onSuccessOnUiThread(List<String> excludedIds) {
                List<StaffInfo> offered = new ArrayList<>();
                for (StaffInfo info : found) {
                    if (!excludedIds.contains(info.getUserId())
                            && !info.getUserId().equals(CacheTask.getInstance().getUserId())) {
                        offered.add(info);
                    }
                }
                SecretSearchAndSinglePickFragment.super.onSearchResult(offered);
            }
        });
    }
}
