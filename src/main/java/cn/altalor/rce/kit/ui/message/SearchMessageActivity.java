package cn.altalor.rce.kit.ui.message;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

/**
 * Search in the notice center, opened from its search button.
 */
public class SearchMessageActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_search_message_title);
    }
}
