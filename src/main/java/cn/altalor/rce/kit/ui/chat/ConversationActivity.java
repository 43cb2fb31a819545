/*
 * Shows the conversation named by the launching intent's data uri in one ChatFragment, under an
 * action bar titled from that uri's "title" parameter.
 */
package cn.altalor.rce.kit.ui.chat;

import android.os.Bundle;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

/**
 * The chat screen the IM kit opens for a conversation uri
 * (rong://package/conversation/type?targetId=id&title=title): the conversation's title above
 * ChatFragment.
 */
public class ConversationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_conversation);
        // After re-creation the fragment manager restores the earlier ChatFragment, so adding a
        // new one here would stack two.
        if (savedInstanceState == null) {
            ChatFragment fragment = new ChatFragment();
            fragment.setUri(getIntent().getData());
            getSupportFragmentManager().beginTransaction().add(R.id.rce_conversation_container, fragment).commit();
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // Without a "title" parameter in the uri, the title is set to null.
        actionBar.setTitle(getIntent().getData().getQueryParameter("title"));
    }
}
