package cn.altalor.rce.kit.ui.call;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

/**
 * Conference call screen, opened from the chats tab's call button.
 */
public class CallActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_call_title);
    }
}
