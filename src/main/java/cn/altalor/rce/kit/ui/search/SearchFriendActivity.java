package cn.altalor.rce.kit.ui.search;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

/**
 * Finding a user to add as a friend, opened from the add menu.
 */
public class SearchFriendActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_search_friend_title);
    }
}
