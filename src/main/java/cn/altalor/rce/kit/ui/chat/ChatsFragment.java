package cn.altalor.rce.kit.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rongcloud.rce.lib.TaskManager;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats tab: the list of private, group, discussion and system conversations (secret chats
 * have a list of their own). Its listeners hear the unread total of those types whenever it may
 * have changed; it can jump to the next row with unread messages and can ignore taps for a while.
 */
public class ChatsFragment extends ConversationListFragment {

    public interface IUnreadMessageListener {
        void onCountChanged(int count);
    }

    private static final Conversation.ConversationType[] TYPES = {
            Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
            Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.SYSTEM};

    private final List<IUnReadMessageObserver> unreadObservers = new ArrayList<>();
    private ConversationListAdapter adapter;
    private boolean listClickEnabled = true;

    /**
     * Sets the list's conversation types through the kit's conversation list uri.
     */
    public void init(Context context) {
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist");
        for (Conversation.ConversationType type : TYPES) {
            builder.appendQueryParameter(type.getName(), "false");
        }
        setUri(builder.build());
    }

    public Conversation.ConversationType[] getConversationTypes() {
        return TYPES.clone();
    }

    /**
     * The listener hears the current total at once and every later change.
     */
    public void addUnreadMessageListener(IUnreadMessageListener listener) {
        IUnReadMessageObserver observer = listener::onCountChanged;
        unreadObservers.add(observer);
        RongIM.getInstance().addUnReadMessageCountChangedObserver(observer, TYPES);
    }

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        adapter = super.onResolveAdapter(context);
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading a conversation clears its unread count without a kit notice.
        refreshUnreadCount();
    }

    @Override
    public void onEventMainThread(Event.ConversationUnreadEvent event) {
        super.onEventMainThread(event);
        refreshUnreadCount();
    }

    private void refreshUnreadCount() {
        RongIMClient.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(final Integer count) {
                TaskManager.getInstance().getUiHandler().post(() -> {
                    for (IUnReadMessageObserver observer : unreadObservers) {
                        observer.onCountChanged(count);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RLog.e("ChatsFragment", "unread count failed: " + errorCode);
            }
        }, TYPES);
    }

    /**
     * Scrolls to the next row below the top one that has unread messages, wrapping around to the
     * start; nothing happens when no row has any.
     */
    public void focusUnreadItem() {
        ListView list = getView().findViewById(R.id.rc_list);
        int headers = list.getHeaderViewsCount();
        int count = adapter.getCount();
        int start = Math.max(list.getFirstVisiblePosition() - headers, -1) + 1;
        for (int i = 0; i < count; i++) {
            int position = (start + i) % count;
            if (adapter.getItem(position).getUnReadMessageCount() > 0) {
                list.setSelection(position + headers);
                return;
            }
        }
    }

    public void disableListClick() {
        listClickEnabled = false;
    }

    public void enableListClick() {
        listClickEnabled = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listClickEnabled) {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onDestroy() {
        for (IUnReadMessageObserver observer : unreadObservers) {
            RongIM.getInstance().removeUnReadMessageCountChangedObserver(observer);
        }
        super.onDestroy();
    }
}
