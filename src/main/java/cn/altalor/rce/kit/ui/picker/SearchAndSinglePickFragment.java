package cn.altalor.rce.kit.ui.picker;

import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.altalor.rce.kit.ui.widget.searchx.SearchSupportFragment;

import java.util.List;

/**
 * Search results of a single-pick screen: the users of the directory whose name, alias, mobile or
 * staff number contains the keyword.
 */
public class SearchAndSinglePickFragment extends SinglePickListFragment implements SearchSupportFragment {

    @Override
    public void search(String keyword) {
        UserTask.getInstance().searchStaff(keyword, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> found) {
                onSearchResult(found);
            }
        });
    }

    /**
     * Shows the users found; subclasses may leave some out first.
     */
    protected void onSearchResult(List<StaffInfo> found) {
        showRows(null, null, found);
    }
}
