package cn.altalor.rce.kit.ui.login;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

/**
 * Notice that this account has signed in on a PC, opened when that news arrives.
 */
public class RCEMultiClientActivity extends BaseActivity {

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_multi_client_title);
    }
}
