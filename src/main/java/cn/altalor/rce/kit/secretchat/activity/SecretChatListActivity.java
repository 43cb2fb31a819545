/*
 * Hosts either the secret chat list or an empty placeholder in one container, choosing between
 * them from the "CreateSecretChatIds" JSON read through SPUtils. The choice is made again on every
 * resume and on each conversation-removed event. It switches to the list when a private message
 * with a destruct time arrives. The activity registers with EventBus in onCreate and unregisters
 * in onDestroy, so its onEventMainThread handlers only run in between. The option button fetches
 * staff ids and then opens CreateSecretChatActivity.
 */
package cn.altalor.rce.kit.secretchat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.CreateSecretChatIdsBean;
import cn.altalor.rce.kit.secretchat.fragment.EmptySecretChatListFragment;
import cn.altalor.rce.kit.secretchat.fragment.SecretChatListFragment;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.Utils;

import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;
import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class SecretChatListActivity extends BaseActivity {

    private static final String TAG = "SecretChatListActivity";

    /**
     * Fragment tags let the getters find an already added fragment, so repeated show calls reuse
     * it instead of adding another copy to the container.
     */
    private static final String TAG_CHAT_LIST = "SecretChatListFragment";
    private static final String TAG_EMPTY_CHAT_LIST = "EmptySecretChatListFragment";

    /**
     * Assigned in onCreate, which runs before onResume and any event handler that switches
     * fragments.
     */
    private FragmentManager mFragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_secret_chat_activity_chat_list);
        EventBus.getDefault().register(this);
        mFragmentManager = getSupportFragmentManager();

    }

    @Override
    protected void onResume() {
        super.onResume();


        // Read on every resume so that chats created or removed on other screens are reflected
        // when this screen returns.
        String createSecretChatIds = (String) SPUtils.get(this,"CreateSecretChatIds","");
        RLog.e(TAG,"createSecretChatIds=="+createSecretChatIds);

        // A missing or empty stored value means no secret chat has been recorded, so the
        // placeholder is shown.
        if (TextUtils.isEmpty(createSecretChatIds)){

            showEmptySecretChatList();
        }else {

                // The stored JSON is parsed each time, and a list with at least one entry shows
                // the chat list; for example, one stored id gives size 1 and shows the list.
                CreateSecretChatIdsBean createSecretChatIdsBean = new Gson().fromJson(createSecretChatIds, CreateSecretChatIdsBean.class);
                RLog.e(TAG,"createSecretChat=="+createSecretChatIdsBean.getIds().size());



                if (createSecretChatIdsBean.getIds().size()>0){
                    showSecretChatList();
                }else {

                    showEmptySecretChatList();
                }
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates the list fragment on first use and adds it in its own committed transaction; the
     * show or hide that follows is a separate transaction.
     */
    private SecretChatListFragment getSecretChatListFragment() {
        SecretChatListFragment chatListFragment = (SecretChatListFragment) mFragmentManager.findFragmentByTag(TAG_CHAT_LIST);
        if (chatListFragment == null) {
            chatListFragment = new SecretChatListFragment();
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.ENCRYPTED.getName(), "false")
                    .build();
            chatListFragment.setUri(uri);
            mFragmentManager.beginTransaction().add(R.id.container_chat_list, chatListFragment, TAG_CHAT_LIST).commit();
        }
        return chatListFragment;
    }

    /**
     * Same lazy create-and-add as the list getter, but without a URI.
     */
    private EmptySecretChatListFragment getEmptySecretChatListFragment() {
        EmptySecretChatListFragment emptyChatListFragment = (EmptySecretChatListFragment) mFragmentManager.findFragmentByTag(TAG_EMPTY_CHAT_LIST);
        if (emptyChatListFragment == null) {
            emptyChatListFragment = new EmptySecretChatListFragment();
            mFragmentManager.beginTransaction().add(R.id.container_chat_list, emptyChatListFragment, TAG_EMPTY_CHAT_LIST).commit();
        }
        return emptyChatListFragment;
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_secret_chat);
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_add));
    }

    @Override
    public void onOptionClick() {
        super.onOptionClick();
        loadUncheckableStaffIds();
    }

    /**
     * Asynchronous: CreateSecretChatActivity only starts once the id list arrives, and the ids are
     * passed as "uncheckable_ids". putStringArrayListExtra needs an ArrayList, so the cast relies
     * on the callback delivering one.
     */
    private void loadUncheckableStaffIds() {
        OrganizationTask.getInstance().getAllExecutiveIdsExceptFriends(new SimpleResultCallback<List<String>>() {
            @Override
            public void onSuccessOnUiThread(List<String> staffIds) {

                Intent intent = new Intent(SecretChatListActivity.this, CreateSecretChatActivity.class);
                intent.putStringArrayListExtra("uncheckable_ids", (ArrayList<String>) staffIds);
                startActivity(intent);
            }
        });
    }

    /**
     * Repeats the onResume decision so that removing the last stored chat can bring back the
     * placeholder while this screen is open.
     */
    public void onEventMainThread(Event.ConversationRemoveEvent event) {

        String createSecretChatIds = (String) SPUtils.get(this,"CreateSecretChatIds","");
        if (TextUtils.isEmpty(createSecretChatIds)) {

            showEmptySecretChatList();
        } else {
            CreateSecretChatIdsBean createSecretChatIdsBean = new Gson().fromJson(createSecretChatIds, CreateSecretChatIdsBean.class);

            if (createSecretChatIdsBean.getIds().size() > 0) {
                showSecretChatList();
            } else {

                showEmptySecretChatList();
            }
        }
    }

    public void onEventMainThread(Message message){


        // Only private messages whose content has a positive destruct time switch to the list;
        // this handler never switches back.
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {

            if (message.getContent().getDestructTime() > 0) {
                showSecretChatList();
            }


        }

    }



    /**
     * Calling both getters means both fragments are added on the first switch, after which only
     * their visibility changes. commitAllowingStateLoss lets this run from event callbacks after
     * the state is saved without throwing.
     */
    private void showSecretChatList(){

        mFragmentManager.beginTransaction().show(getSecretChatListFragment()).hide(getEmptySecretChatListFragment()).commitAllowingStateLoss();

    }

    private void showEmptySecretChatList(){
        mFragmentManager.beginTransaction().show(getEmptySecretChatListFragment()).hide(getSecretChatListFragment()).commitAllowingStateLoss();

    }
}
