package cn.altalor.rce.kit.ui.me;

import cn.altalor.rce.kit.R;

/**
 * Profile editor of a visitor, opened from the "me" tab: the staff member's editor under its own
 * title.
 */
public class SetMyVisitorProfileActivity extends SetMyStaffProfileActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_visitor_profile_title);
    }
}
