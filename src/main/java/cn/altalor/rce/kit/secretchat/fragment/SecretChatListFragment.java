/*
 * The stored "CreateSecretChatIds" list, shared with the activity, is the single source for rows,
 * and each entry carries an id and a has-new-message flag. Tapping a row clears that flag in
 * storage and posts UnReadCountEvent, which reloads the rows while the fragment is resumed. A
 * conversation-removed event drops the matching entry from storage. An
 * encrypted-conversation-terminated event clears the draft. The adapter replaces each avatar with
 * the encrypted portrait and shrinks the unread badge to a small dot with no number.
 */
package cn.altalor.rce.kit.secretchat.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.bean.CreateSecretChatIdsBean;
import cn.altalor.rce.kit.ui.SecretEvent;

import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;
import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * Conversation list that rebuilds its rows from the stored "CreateSecretChatIds" JSON on every
 * resume and on each secret message while in front. Each stored private conversation is shown
 * as an ENCRYPTED entry.
 */
public class SecretChatListFragment extends ConversationListFragment {

    /**
     * Assigned in onCreateView; its context is used for storage reads and for building rows.
     */
    private ListView mListView;
    private ConversationListAdapter mAdapter;
    /**
     * Set in onActivityCreated and used only by updateCreateSecretChatIds.
     */
    private Context mContext;

    /**
     * Must match the literal key the activity reads, or the two would disagree on which chats
     * exist.
     */
    private static final String CREATE_SECRET_CHAT_IDS ="CreateSecretChatIds";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mListView = view.findViewById(R.id.rc_list);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
        // The adapter index is one less than the click position, so position 0 is skipped; for
        // example, position 3 maps to adapter item 2.
        if (position > 0) {
            //--标记已读
            mAdapter.getItem(position - 1).setSentStatus(Message.SentStatus.READ);

            // Storage is updated before the event is posted, so the reload that the event triggers
            // already sees the cleared flag and builds that row with unread count 0.
            updateCreateSecretChatIds(mAdapter.getItem(position-1).getConversationTargetId());
            EventBus.getDefault().post(new SecretEvent.UnReadCountEvent());

        }
    }

    private void updateCreateSecretChatIds(String targetId){

        String createSecretChatIds = (String) SPUtils.get(mContext,CREATE_SECRET_CHAT_IDS,"");
        if (!TextUtils.isEmpty(createSecretChatIds)){


            CreateSecretChatIdsBean createSecretChatIdsBean = new Gson().fromJson(createSecretChatIds,CreateSecretChatIdsBean.class);
            List<CreateSecretChatIdsBean.Item> ids = createSecretChatIdsBean.getIds();
            // Each item whose id matches is cleared and the whole list is saved again; if no id
            // matches, nothing is written.
            for (CreateSecretChatIdsBean.Item item :ids){
                if (TextUtils.equals(targetId,item.getId())){
                    item.setHasNewMessage(false);
                    SPUtils.put(mContext,CREATE_SECRET_CHAT_IDS,new Gson().toJson(createSecretChatIdsBean));
                }
            }


        }

    }


    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        mAdapter = new SecretChatListAdapter(context);
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSecretChats();
    }

    /**
     * A secret message came in or a chat was read: while in front, the rows are loaded again as
     * on resume (behind another screen, they are on its return).
     */
    public void onEventMainThread(SecretEvent.UnReadCountEvent event) {
        if (isResumed()) {
            loadSecretChats();
        }
    }

    private void loadSecretChats() {
        // Both the client's encrypted conversations and the adapter are cleared, so the rows are
        // rebuilt from storage instead of being appended to old ones.
        RongIMClient.getInstance().clearEncryptedConversations();

        mAdapter.clear();


        String createSecretChatIds = (String) SPUtils.get(mListView.getContext(),CREATE_SECRET_CHAT_IDS,"");


        if (!TextUtils.isEmpty(createSecretChatIds)){


            CreateSecretChatIdsBean createSecretChatIdsBean = new Gson().fromJson(createSecretChatIds,CreateSecretChatIdsBean.class);
            List<CreateSecretChatIdsBean.Item> ids =createSecretChatIdsBean.getIds();
            // One asynchronous getConversation call is made per stored id, and each row is added
            // when its own callback arrives.
            for (CreateSecretChatIdsBean.Item item :ids){


                RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, item.getId(), new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        RLog.e("getConversation ===",""+"1111"+conversation);
                        // A null result (no conversation found for that id) produces no row.
                        if (conversation!=null){
                            RLog.e("getConversation" ,conversation.getConversationType().getName());



                            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                                UIConversation uiConversation = UIConversation.obtain(mListView.getContext(), conversation, false);
                                // The row is relabelled ENCRYPTED, which is what lets the
                                // terminated-conversation handler find it with findPosition.
                                uiConversation.setConversationType(Conversation.ConversationType.ENCRYPTED);



                                // The unread count is only ever 1 or 0, taken from the stored
                                // flag; the adapter then blanks the number, so it acts as an
                                // on/off marker.
                                if (item.isHasNewMessage()) {

                                    uiConversation.setUnReadMessageCount(1);
                                } else {

                                    uiConversation.setUnReadMessageCount(0);
                                }

                                mAdapter.add(uiConversation);

                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // Errors are only logged, so that id simply has no row.
                        RLog.e("getConversation",errorCode.getMessage());


                    }
                });
            }



        }

    }

    /**
     * Empties the draft of the terminated conversation. Its row, if it has one, is redrawn only
     * when it lies within the visible range.
     */
    public void onEventMainThread(Event.EncryptedConversationTerminatedEvent event) {
        RongIMClient.getInstance().saveTextMessageDraft(Conversation.ConversationType.ENCRYPTED, event.targetId, "", null);
        // Matches on the ENCRYPTED type that loadSecretChats gives each row.
        int position = mAdapter.findPosition(Conversation.ConversationType.ENCRYPTED, event.targetId);
        if (position < 0) {
            return;
        }
        mAdapter.getItem(position).setDraft("");
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if (position >= first && position <= last) {
            // For example, with 1 header row, position 5 and first visible 4, child 2 is rebound
            // with the cleared draft.
            View view = mListView.getChildAt(position - first + mListView.getHeaderViewsCount());
            mAdapter.getView(position, view, mListView);
        }
    }

    @Override
    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        // The base class handles the removal first; the stored list is then updated so that later
        // reloads and the activity see the change.
        super.onEventMainThread(event);

        String createSecretChatIds = (String) SPUtils.get(mListView.getContext(),CREATE_SECRET_CHAT_IDS,"");
        if (TextUtils.isEmpty(createSecretChatIds)) {
            return;
        }
        CreateSecretChatIdsBean createSecretChatIdsBean = new Gson().fromJson(createSecretChatIds,CreateSecretChatIdsBean.class);



        List<CreateSecretChatIdsBean.Item> ids = createSecretChatIdsBean.getIds();

        int position =-1;

        // A linear search stops at the first entry whose id matches the removed target.
        for (int i=0;i<ids.size();i++){
            if (ids.get(i).getId().equals(event.getTargetId())){
                position = i;
                break;
            }
        }
        // Only drop the entry when the removed conversation is a stored secret chat
        if (position >= 0) {
            ids.remove(position);
        }

        // The list is written back even when nothing was removed, which leaves the stored content
        // unchanged.
        SPUtils.put(mListView.getContext(),CREATE_SECRET_CHAT_IDS,new Gson().toJson(createSecretChatIdsBean));

    }

    private static class SecretChatListAdapter extends ConversationListAdapter {

        private Context mContext;

        public SecretChatListAdapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void bindView(View v, int position, UIConversation data) {
            super.bindView(v, position, data);
            ConversationListAdapter.ViewHolder holder = (ConversationListAdapter.ViewHolder) v.getTag();
            Uri uri = Uri.parse(String.format("drawable://%d", io.rong.imkit.R.drawable.rc_encrypted_conversation_portrait));
            holder.leftImageView.setAvatar(uri);

            // Whatever badge super.bindView shows loses its number and becomes a 20×20 pixel dot
            // drawn with the remind drawable.
            holder.unReadMsgCount.setText("");
            ViewGroup.LayoutParams params = holder.unReadMsgCountIcon.getLayoutParams();
            params.width = 20;
            params.height = 20;
            holder.unReadMsgCountIcon.setLayoutParams(params);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.rce_unread_remind_list_count);
            holder.unReadMsgCountIcon.setImageDrawable(drawable);
        }
    }
}
