/*
 * Lets the user pick one contact and opens an encrypted chat with them, reusing the single-pick
 * contact screen. onCreate either goes straight to a target sent with the private-chat action or
 * starts a pick session. Picks from the friend-list fragment and from the search fragment both
 * come back to onStaffItemClick. That method fetches staff info, records the id in a JSON list in
 * shared preferences, opens SecretChatActivity and finishes. An encrypted-session listener, added
 * in onCreate and removed in onDestroy, opens the chat when a request is accepted, and otherwise
 * dismisses the prompt dialog and shows a failure toast.
 */
package cn.altalor.rce.kit.secretchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.CreateSecretChatIdsBean;
import cn.altalor.rce.kit.secretchat.wedget.PromptDialog;
import cn.altalor.rce.kit.ui.picker.PickManager;
import cn.altalor.rce.kit.ui.picker.SearchAndSinglePickFragment;
import cn.altalor.rce.kit.ui.picker.SecretSearchAndSinglePickFragment;
import cn.altalor.rce.kit.ui.picker.portal.ContactSinglePickActivity;
import cn.altalor.rce.kit.ui.picker.portal.FriendListSinglePickFragment;
import cn.altalor.rce.kit.ui.utils.Const;
import cn.altalor.rce.kit.ui.utils.Utils;
import cn.altalor.rce.kit.ui.widget.searchx.SearchSupportFragment;

import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

public class CreateSecretChatActivity extends ContactSinglePickActivity {

    /**
     * The same tag is used to show the prompt dialog in onStaffItemClick and to find it again in
     * the listener's failure branch.
     */
    private static final String FRAGMENT_TAG_DIALOG = "prompt_dialog";

    /**
     * When the launching intent has this action, no picker is started and the Const.TARGET_ID
     * extra is used as the pick.
     */
    public static final String FROM_PRIVATE_CHAT_ACTION = "from_private_chat";

    /**
     * Intent extra holding the id list passed to PickManager.startPick; the list is null when the
     * extra is absent.
     */
    public static final String UNCHECKABLE_IDS = "uncheckable_ids";

    /**
     * Only onEncryptedSessionRequest acts on events here; the other callbacks are left empty.
     */
    private RongIMClient.EncryptedSessionConnectionListener mEncryptedSessionListener = new RongIMClient.EncryptedSessionConnectionListener() {
        @Override
        public void onEncryptedSessionRequest(String userId, boolean accepted) {

            // An accepted request opens the chat with the requesting userId and closes this
            // picker.
            if (accepted) {
                Intent intent = new Intent(CreateSecretChatActivity.this, SecretChatActivity.class);
                intent.putExtra(Const.TARGET_ID, userId);
                startActivity(intent);
                finish();
            } else {
                // The dialog is looked up by tag because it may never have been shown.
                // dismissAllowingStateLoss still works after the activity's state has been saved.
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentByTag(FRAGMENT_TAG_DIALOG);
                if (fragment != null) {
                    PromptDialog dialog = (PromptDialog) fragment;
                    dialog.dismissAllowingStateLoss();
                }
                String message = getResources().getString(R.string.rce_secret_create_failed);

                Toast.makeText(CreateSecretChatActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEncryptedSessionResponse(String s) {

        }

        @Override
        public void onEncryptedSessionEstablished(String s) {

        }

        @Override
        public void onEncryptedSessionCanceled(String s) {

        }

        @Override
        public void onEncryptedSessionTerminated(String s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true,CreateSecretChatActivity.this);
        Utils.setLightStatusBar(CreateSecretChatActivity.this);
        updateActionBar(false, null, null, getString(R.string.rce_secret_new_chat));
        // This is paired with the removal in onDestroy; without that removal the listener would
        // outlive the screen.
        RongIMClient.getInstance().addEncryptedSessionConnectionListener(mEncryptedSessionListener);

        if (FROM_PRIVATE_CHAT_ACTION.equals(getIntent().getAction())) {
            String targetId = getIntent().getStringExtra(Const.TARGET_ID);
            onStaffItemClick(targetId);
        } else {
            ArrayList<String> uncheckableIds = getIntent().getStringArrayListExtra(UNCHECKABLE_IDS);
            // Only this branch starts a pick session; onDestroy shuts the session down on both
            // paths.
            PickManager.getInstance().startPick(null, uncheckableIds, 1, 0);
        }
    }

    @Override
    public void onMyFriendItemClick() {
        FriendListSinglePickFragment friendListFragment = new FriendListSinglePickFragment();
        friendListFragment.setExistFileTransferRobot(false);
        friendListFragment.setOnStaffItemClickListener(this);
        // The fragment is added on top of the picker container with a back-stack entry, so Back
        // returns to the picker. commitAllowingStateLoss avoids an exception if state was already
        // saved.
        getSupportFragmentManager().beginTransaction().add(containerViewId, friendListFragment).addToBackStack("friendPickFragment").commitAllowingStateLoss();

    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        SearchAndSinglePickFragment fragment = new SecretSearchAndSinglePickFragment();
        fragment.setOnStaffItemClickListener(this);
        // This is an unchecked cast; the returned fragment must be both a Fragment and a
        // SearchSupportFragment.
        return (T) fragment;
    }


    @Override
    public void onStaffItemClick(final String targetId) {
        // Empty ids and the current user's own id are ignored, so no chat with oneself can start.
        if (TextUtils.isEmpty(targetId) || targetId.equals(CacheTask.getInstance().getUserId())) {
            return;
        }

        // The lookup is asynchronous, and the rest runs on the UI thread once staff info arrives.
        UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo data) {
                // 高管只有互为好友才能创建时限聊天
                if (data.isExecutive() && !FriendTask.getInstance().isFriend(targetId)) {
                    // This returns silently, with no message to the user.
                    return;
                }

                // The id is recorded before this screen finishes.
                updateCreateSecretChatIds(targetId);
                Intent intent = new Intent(CreateSecretChatActivity.this, SecretChatActivity.class);
                intent.putExtra(Const.TARGET_ID, targetId);
                startActivity(intent);
                finish();
                // The dialog is shown under FRAGMENT_TAG_DIALOG and cannot be cancelled by the
                // user.
                PromptDialog promptDialog = new PromptDialog();
                promptDialog.setCancelable(false);
                promptDialog.show(getSupportFragmentManager(), FRAGMENT_TAG_DIALOG);
            }
        });
    }

    /**
     * Keeps a JSON list of Items, each created with false, under the "CreateSecretChatIds"
     * preference. An empty or missing value starts a new one-item list. Otherwise the list is
     * parsed, scanned, and the id is appended only if it is absent. Example: stored [a], adding b
     * writes [a, b]; adding a again writes nothing.
     */
    private void updateCreateSecretChatIds(String id) {
        String ids = (String) SPUtils.get(CreateSecretChatActivity.this, "CreateSecretChatIds", "");
        if (TextUtils.isEmpty(ids)) {
            CreateSecretChatIdsBean bean = new CreateSecretChatIdsBean();
            ArrayList<CreateSecretChatIdsBean.Item> items = new ArrayList<>();
            items.add(new CreateSecretChatIdsBean.Item(id, false));
            bean.setIds(items);
            ids = new Gson().toJson(bean);
            SPUtils.put(CreateSecretChatActivity.this, "CreateSecretChatIds", ids);
        } else {
            CreateSecretChatIdsBean bean = new Gson().fromJson(ids, CreateSecretChatIdsBean.class);
            boolean isContain = false;
            // The scan does not stop at a match. That only costs time, because a single match
            // already sets isContain.
            for (CreateSecretChatIdsBean.Item item : bean.getIds()) {
                if (item.getId().equals(id)) {
                    isContain = true;
                }
            }
            if (!isContain) {
                bean.getIds().add(new CreateSecretChatIdsBean.Item(id, false));
                ids = new Gson().toJson(bean);
                SPUtils.put(CreateSecretChatActivity.this, "CreateSecretChatIds", ids);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate and ends the pick session.
        RongIMClient.getInstance().removeEncryptedSessionConnectionListener(mEncryptedSessionListener);
        PickManager.getInstance().shutdownPick();
    }
}
