package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Stand-in for the IM UI kit's conversation list screen: lists the conversations of the types
 * its uri names (rong://package/conversationlist?type=false...), newest first, below a header
 * row that shows when the client is not connected. Rows follow received messages and removed
 * conversations; a tap goes to the app's listener, else opens the conversation.
 */
public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "ConversationListFragment";
    private final List<Conversation.ConversationType> conversationTypes = new ArrayList<>();
    private ConversationListAdapter adapter;
    private TextView connectionNotice;

    /**
     * Takes the conversation types from the uri's query parameter names.
     */
    public void setUri(Uri uri) {
        conversationTypes.clear();
        for (String name : uri.getQueryParameterNames()) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equals(name)) {
                    conversationTypes.add(type);
                }
            }
        }
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
        ListView list = view.findViewById(R.id.rc_list);
        View header = inflater.inflate(R.layout.rc_item_conversation_list_header, list, false);
        connectionNotice = header.findViewById(R.id.rc_status_bar);
        list.addHeaderView(header, null, false);
        adapter = onResolveAdapter(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Ahead of the screens, so they see the list already updated.
        RongContext.getInstance().getEventBus().register(this, 1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean connected = RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
        connectionNotice.setVisibility(connected ? View.GONE : View.VISIBLE);
        if (conversationTypes.isEmpty()) {
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                for (Conversation conversation : conversations) {
                    updateRow(conversation);
                }
                sortRows();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RLog.e(TAG, "getConversationList failed: " + errorCode);
            }
        }, conversationTypes.toArray(new Conversation.ConversationType[0]));
    }

    @Override
    public void onDestroyView() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * Updates the conversation's row, adding one when it has none.
     */
    private void updateRow(Conversation conversation) {
        int position = adapter.findPosition(conversation.getConversationType(), conversation.getTargetId());
        if (position >= 0) {
            adapter.getItem(position).update(getContext(), conversation);
        } else {
            adapter.add(UIConversation.obtain(getContext(), conversation, false));
        }
    }

    private void sortRows() {
        List<UIConversation> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        Collections.sort(rows, (a, b) -> Long.compare(b.getUIConversationTime(), a.getUIConversationTime()));
        adapter.clear();
        adapter.addCollection(rows);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof UIConversation)) {
            return;
        }
        UIConversation conversation = (UIConversation) item;
        RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
        if (listener == null || !listener.onConversationClick(view.getContext(), view, conversation)) {
            RongIM.getInstance().startConversation(view.getContext(), conversation.getConversationType(),
                    conversation.getConversationTargetId(), conversation.getUIConversationTitle());
        }
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        Message message = event.getMessage();
        if (!conversationTypes.contains(message.getConversationType())) {
            return;
        }
        RongIMClient.getInstance().getConversation(message.getConversationType(), message.getTargetId(),
                new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        if (conversation != null) {
                            updateRow(conversation);
                            sortRows();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        RLog.e(TAG, "getConversation failed: " + errorCode);
                    }
                });
    }

    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        int position = adapter.findPosition(event.getType(), event.getTargetId());
        if (position >= 0) {
            adapter.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.ConversationUnreadEvent event) {
        int position = adapter.findPosition(event.getType(), event.getTargetId());
        if (position >= 0) {
            adapter.getItem(position).setUnReadMessageCount(0);
            adapter.notifyDataSetChanged();
        }
    }
}
