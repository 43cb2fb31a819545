package cn.altalor.rce.kit.ui.group;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.picker.BasePickActivity;

/**
 * Picking the members of a new group, opened from the add menu.
 */
public class CreateGroupActivity extends BasePickActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_create_group_title);
    }
}
