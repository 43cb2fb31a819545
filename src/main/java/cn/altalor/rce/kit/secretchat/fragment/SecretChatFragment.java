/*
 * A ChatFragment for secret chats that turns off the more-click item and the history-above hint.
 * It installs an adapter that gives every row the encrypted portrait and blanks out text and sight
 * messages that carry no destruct settings. While the fragment is paused, incoming messages that
 * pass isMine are buffered. On the next resume they produce one read receipt and one buffered
 * destruction command. Choosing the image or sight plugin turns off SecretChatManager's
 * watching-activity flag, and onResume turns it back on.
 */
package cn.altalor.rce.kit.secretchat.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.lib.model.Event;
import cn.altalor.rce.kit.secretchat.SecretChatManager;
import cn.altalor.rce.kit.ui.chat.ChatFragment;
import cn.altalor.rce.kit.ui.chat.provider.RceMessageListAdapter;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.destruct.MessageBufferPool;
import io.rong.imlib.model.Message;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.sight.SightPlugin;

import java.util.ArrayList;
import java.util.List;

public class SecretChatFragment extends ChatFragment {

    private AutoRefreshListView mListView;
    private MessageListAdapter mAdapter;
    /**
     * True from onResume until onPause; it decides whether incoming messages go straight to the
     * base handler or are buffered.
     */
    private boolean isVisible;
    /**
     * Filled only while not visible, and emptied in onResume after the receipts have been sent.
     */
    private List<Message> mReceivedMessages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater,container,savedInstanceState);
        // Kept so the UpdateMessageEvent handler can map an adapter position to an on-screen child
        // view.
        mListView = view.findViewById(R.id.rc_list);
        return view;
    }

    @Override
    public boolean showMoreClickItem() {

        return false;
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {

        mAdapter = new SecretChatFragment.SecretChatMessageListAdapter(context);
        return mAdapter;
    }

    @Override
    public void onPluginClicked(IPluginModule pluginModule, int position) {

        // Only these two plugins clear the flag before the base plugin handling runs; onResume
        // sets it true again when the chat comes back to the front.
        if (pluginModule instanceof ImagePlugin || pluginModule instanceof SightPlugin) {
            SecretChatManager.getInstance().setWatchingActivityEnable(false);
        }
        super.onPluginClicked(pluginModule, position);
    }

    @Override
    public boolean showAboveIsHistoryMessage() {
        return false;
    }

    @Override
    public void onResume() {
        isVisible = true;
        super.onResume();
        SecretChatManager.getInstance().setWatchingActivityEnable(true);
        if (mReceivedMessages.size() > 0) {
            // Only the newest buffered message's sent time goes into the read receipt; with three
            // buffered messages, the third one's time is used.
            Message message = mReceivedMessages.get(mReceivedMessages.size() - 1);
            RongIMClient.getInstance().sendReadReceiptMessage(message.getConversationType(), message.getTargetId(), message.getSentTime());

            // Must run before clear(), because it iterates the same buffer.
            sendDestructReceiptMessage();
            mReceivedMessages.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    private void sendDestructReceiptMessage() {
        // 发送焚毁命令
        DestructionCmdMessage destructionCmdMessage = new DestructionCmdMessage();
        for (int i = 0; i < mReceivedMessages.size(); i++) {
            Message message = mReceivedMessages.get(i);
            // A message counts only if its content class carries a DestructionTag with
            // destructionFlag 1; other messages are skipped.
            DestructionTag tag = message.getContent().getClass().getAnnotation(DestructionTag.class);
            if (tag != null && tag.destructionFlag() == 1) {
                // The read time is the local clock corrected by the client's delta time. It is
                // stored both through the client and on the message object before the message is
                // passed back to the Message event handler.
                long readTime = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
                destructionCmdMessage.getBurnMessageUIds().add(message.getUId());
                RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), readTime, null);
                message.setReadTime(readTime);
                onEventMainThread(message);
            }
        }
        // All qualifying UIds go into one command message, which is placed in MessageBufferPool
        // only if at least one was collected.
        if (destructionCmdMessage.getBurnMessageUIds().size() > 0) {
            Message cmdMessage = Message.obtain(getTargetId(), getConversationType(), destructionCmdMessage);
            MessageBufferPool.getInstance().putMessageInBuffer(cmdMessage);
        }
    }

    public void onEventMainThread(Event.UpdateMessageEvent event) {
        // A negative position means the message is not in this list, so nothing is redrawn.
        int position = mAdapter.findPosition(event.message.getMessageId());
        if (position >= 0) {
            int headerViewsCount = mListView.getHeaderViewsCount();
            int first = mListView.getFirstVisiblePosition();
            // The child index is header count plus position minus first visible; with 1 header,
            // position 10 and first visible 8, child 3 is rebound.
            View view = mListView.getChildAt(headerViewsCount + position - first);
            mAdapter.getItem(position).setMessage(event.message);
            mAdapter.getView(position, view, mListView);
        }
    }

    @Override
    public void onEventMainThread(io.rong.imkit.model.Event.OnReceiveMessageEvent event) {
        // When not visible, messages failing isMine are dropped here; matching ones update the
        // new-message count, go through the Message handler and are buffered for onResume.
        if (isVisible) {
            super.onEventMainThread(event);
        } else if (isMine(event.getMessage())) {
            increaseNewMessageCountIfNeed(event.getMessage());
            onEventMainThread(event.getMessage());
            mReceivedMessages.add(event.getMessage());
        }
    }

    private static class SecretChatMessageListAdapter extends RceMessageListAdapter {

        public SecretChatMessageListAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View v, int position, UIMessage data) {
            super.bindView(v, position, data);
            MessageListAdapter.ViewHolder holder = (MessageListAdapter.ViewHolder) v.getTag();
            if (holder == null) {
                RLog.e("SecretChatListAdapter", "view holder is null !");
                return;
            }

            if (data.getContent() instanceof TextMessage || data.getContent() instanceof SightMessage) {
                // A text or sight message with destruct time 0 that is not marked destruct has its
                // content, time, avatar and receipt views hidden, so it renders as a blank row.
                if (data.getContent().getDestructTime() == 0 && !data.getContent().isDestruct()) {
                    holder.contentView.setVisibility(View.GONE);
                    if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                        holder.sendTimeView.setVisibility(View.GONE);
                        holder.rightIconView.setVisibility(View.GONE);
                    } else {
                        holder.receiveTimeView.setVisibility(View.GONE);
                        holder.leftIconView.setVisibility(View.GONE);
                    }
                    holder.time.setVisibility(View.GONE);
                    holder.readReceipt.setVisibility(View.GONE);
                    holder.readReceiptRequest.setVisibility(View.GONE);
                    holder.readReceiptStatus.setVisibility(View.GONE);
                }
            }

            Uri uri = Uri.parse(String.format("drawable://%d", R.drawable.rc_encrypted_conversation_portrait));
            if (data.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                holder.leftIconView.setAvatar(uri);
            } else {
                holder.rightIconView.setAvatar(uri);
            }
            holder.time.setBackgroundColor(Color.parseColor("#F2F2F2"));
            holder.time.setTextColor(Color.parseColor("#898989"));
        }
    }
}
