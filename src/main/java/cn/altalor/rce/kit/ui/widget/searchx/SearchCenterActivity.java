package cn.altalor.rce.kit.ui.widget.searchx;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

/**
 * Search across contacts, groups and messages, opened from the main screen's search button.
 */
public class SearchCenterActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_search_center_title);
    }
}
