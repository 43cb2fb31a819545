package cn.altalor.rce.kit.ui.me;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

/**
 * Profile editor of a visitor, opened from the "me" tab.
 */
public class SetMyVisitorProfileActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_visitor_profile_title);
    }
}
