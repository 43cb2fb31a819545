package cn.altalor.rce.kit.ui.group;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

/**
 * Requests to join groups, opened from the approval robot's conversation.
 */
public class GroupJoinApprovalListActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_group_approvals_title);
    }
}
