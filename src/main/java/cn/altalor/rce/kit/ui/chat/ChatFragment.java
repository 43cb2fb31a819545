/*
 * setUri parses the conversation type and target. loadConversation fills the list, draft and
 * plugin panel, and loadHistory pages older messages in at the top, all through RongIMClient
 * callbacks. Every message reaches the list through onEventMainThread(Message), whether it comes
 * from the send callbacks or from the EventBus events for received and sent messages. EventBus
 * also delivers delete events, which remove rows. The fragment registers in onCreate and
 * unregisters in onDestroy. Views and adapter exist only after onCreateView, which is why setUri
 * reloads only once the adapter is set.
 */
package cn.altalor.rce.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.chat.provider.RceMessageListAdapter;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.destruct.MessageBufferPool;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of the conversation its uri names (rong://package/conversation/type?targetId=id):
 * the latest messages oldest first (older ones load at the top), an input line with the draft
 * kept, and the "more" panel with the plugins of the registered extension modules. Sent and
 * received messages of the conversation join the list; while the screen is in front the
 * conversation has no unread messages, and a self-destructing message received then is read. A
 * long press on a row starts multi-select deletion where allowed.
 */
public class ChatFragment extends Fragment implements AutoRefreshListView.OnRefreshListener {

    /**
     * Size of each history request, both for the first load and for each pull at the top.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Bundle key that keeps the uri across recreation; onCreate restores from it.
     */
    private static final String STATE_URI = "uri";

    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageListAdapter adapter;
    private AutoRefreshListView listView;
    private EditText inputEditText;
    private LinearLayout pluginPanel;
    private TextView newMessageBar;
    private View selectBar;
    private final List<IPluginModule> plugins = new ArrayList<>();
    /**
     * Received messages counted while the end of the list is out of sight; scrollToBottom resets
     * it to 0.
     */
    private int newMessageCount;

    /**
     * Switches to the conversation of the uri; an open screen reloads its messages.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(uri.getLastPathSegment())) {
                conversationType = type;
            }
        }
        // Null when the uri carries no targetId parameter.
        targetId = uri.getQueryParameter("targetId");
        // Before onCreateView the adapter and views are null. onCreateView then loads the
        // conversation itself.
        if (adapter != null) {
            loadConversation();
        }
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    /**
     * Called once per view creation. A subclass can override it to supply its own adapter.
     */
    public MessageListAdapter onResolveAdapter(Context context) {
        return new RceMessageListAdapter(context);
    }

    /**
     * Whether a long press may start multi-select deletion.
     */
    public boolean showMoreClickItem() {
        return true;
    }

    /**
     * Whether older messages load when the list is scrolled to the top.
     */
    public boolean showAboveIsHistoryMessage() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved uri is used only when none was set before onCreate. A uri given through setUri
        // on the new instance therefore wins over the saved one.
        if (savedInstanceState != null && uri == null) {
            setUri(savedInstanceState.getParcelable(STATE_URI));
        }
        // Registered for the whole fragment life, not just while resumed, so the list keeps up
        // with events while another screen is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_URI, uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_chat, container, false);
        listView = view.findViewById(R.id.rc_list);
        adapter = onResolveAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Returning true consumes the long press. It returns false when selection is disabled or
        // already running, so a second long press starts nothing.
        listView.setOnItemLongClickListener((parent, row, position, id) -> showMoreClickItem() && startSelecting());
        inputEditText = view.findViewById(R.id.rce_chat_input);
        pluginPanel = view.findViewById(R.id.rce_chat_plugins);
        newMessageBar = view.findViewById(R.id.rce_chat_new_message);
        newMessageBar.setOnClickListener(v -> scrollToBottom());
        selectBar = view.findViewById(R.id.rce_chat_select_bar);
        view.findViewById(R.id.rce_chat_send).setOnClickListener(v -> sendText());
        view.findViewById(R.id.rce_chat_more).setOnClickListener(v ->
                pluginPanel.setVisibility(pluginPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        view.findViewById(R.id.rce_chat_select_cancel).setOnClickListener(v -> stopSelecting());
        view.findViewById(R.id.rce_chat_select_delete).setOnClickListener(v -> deleteChecked());
        // Needs the adapter, input and plugin panel that were set just above.
        loadConversation();
        return view;
    }

    /**
     * Fills the list with the latest messages, the input with the draft and the panel with the
     * plugins for this conversation type.
     */
    private void loadConversation() {
        // Drops the rows of any earlier conversation before the newest page arrives
        // asynchronously.
        adapter.clear();
        adapter.notifyDataSetChanged();
        // -1 asks for the newest page, and its callback then scrolls to the end.
        loadHistory(-1);
        RongIMClient.getInstance().getTextMessageDraft(conversationType, targetId, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String draft) {
                inputEditText.setText(draft);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed read empties the input, so a draft from the previously shown
                // conversation does not linger.
                inputEditText.setText(null);
            }
        });
        // The plugin list is asked for per conversation type and rebuilt each time.
        // onActivityResult forwards results to this same list.
        plugins.clear();
        plugins.addAll(RongExtensionManager.getInstance().getPluginModules(conversationType));
        pluginPanel.removeAllViews();
        for (int i = 0; i < plugins.size(); i++) {
            // Copy of i for the click lambda, which needs an effectively final value.
            final int position = i;
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.rce_item_chat_plugin, pluginPanel, false);
            item.setText(plugins.get(i).obtainTitle(getContext()));
            item.setCompoundDrawablesWithIntrinsicBounds(null, plugins.get(i).obtainDrawable(getContext()), null, null);
            item.setOnClickListener(v -> onPluginClicked(plugins.get(position), position));
            pluginPanel.addView(item);
        }
    }

    /**
     * Puts a page of messages older than the given id (-1: the newest) above the rows.
     */
    private void loadHistory(int oldestMessageId) {
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, oldestMessageId, PAGE_SIZE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        // Inserting each message at position 0 reverses the order of the page and
                        // puts it above the existing rows. For example, a page [m30, m29, m28]
                        // ends up at the top as m28, m29, m30.
                        for (Message message : messages) {
                            adapter.add(UIMessage.obtain(message), 0);
                        }
                        adapter.notifyDataSetChanged();
                        // The first load jumps to the newest row. A later page keeps the
                        // previously top row in view by selecting it; it now sits at index
                        // messages.size(), e.g. 20 after a full page.
                        if (oldestMessageId < 0) {
                            scrollToBottom();
                        } else {
                            listView.setSelection(messages.size());
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // The list stays unchanged; pulling at the top again retries from the same
                        // oldest row.
                        RLog.e("ChatFragment", "history failed: " + errorCode);
                    }
                });
    }

    @Override
    public void onRefreshFromStart() {
        // getItem(0) is the oldest row shown. With an empty list there is no id to page back from,
        // so nothing loads.
        if (showAboveIsHistoryMessage() && adapter.getCount() > 0) {
            loadHistory(adapter.getItem(0).getMessageId());
        }
    }

    public void onPluginClicked(IPluginModule pluginModule, int position) {
        pluginModule.onClick(this, conversationType, targetId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each plugin of the current type receives each result, so a plugin recognises its own by
        // the request code.
        for (IPluginModule plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void collapseExtension() {
        pluginPanel.setVisibility(View.GONE);
    }

    private void sendText() {
        String text = inputEditText.getText().toString();
        // Whitespace-only input is not sent and stays in the box. Other text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        inputEditText.setText(null);
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, new RongIMClient.ISendMessageCallback() {
            @Override
            public void onAttached(Message attached) {
                onEventMainThread(attached);
                scrollToBottom();
            }

            @Override
            public void onSuccess(Message sent) {
                onEventMainThread(sent);
            }

            @Override
            public void onError(Message failed, RongIMClient.ErrorCode errorCode) {
                // A message the send routers dropped comes back as null.
                if (failed != null) {
                    onEventMainThread(failed);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        clearUnread();
    }

    @Override
    public void onPause() {
        // Saved on every pause, including empty text, so emptying the box replaces an older draft.
        RongIMClient.getInstance().saveTextMessageDraft(conversationType, targetId,
                inputEditText.getText().toString(), null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void clearUnread() {
        // Clears the stored unread status. The posted event tells EventBus subscribers that this
        // conversation's unread state changed.
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        EventBus.getDefault().post(new Event.ConversationUnreadEvent(conversationType, targetId));
    }

    protected boolean isMine(Message message) {
        // Same type and same target id. TextUtils.equals counts two nulls as equal.
        return message.getConversationType() == conversationType && TextUtils.equals(message.getTargetId(), targetId);
    }

    /**
     * Shows a stored message of this conversation: its row is updated, or added at the end.
     */
    public void onEventMainThread(Message message) {
        // Rows are found by message id, so a message without a stored id (0 or less) is skipped
        // rather than added as a row that could never be updated.
        if (!isMine(message) || message.getMessageId() <= 0) {
            return;
        }
        int position = adapter.findPosition(message.getMessageId());
        if (position >= 0) {
            // Updating in place keeps one row per message even though onAttached, onSuccess and
            // MessageSentEvent can each deliver it.
            adapter.getItem(position).setMessage(message);
        } else {
            adapter.add(UIMessage.obtain(message));
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        Message message = event.getMessage();
        if (isMine(message)) {
            // Counted before the message is added, while the last row is still the previous
            // message, so the check tells whether the user was already at the end.
            increaseNewMessageCountIfNeed(message);
            // Read only while the screen is in front.
            if (isResumed()) {
                clearUnread();
                readDestructMessage(message);
            }
            onEventMainThread(message);
        }
    }

    /**
     * A self-destructing message that counts down once seen is read at once: the read receipt
     * goes out, its read time is stamped and the burn command for it is buffered.
     */
    private void readDestructMessage(Message message) {
        // Destruction behaviour is read from an annotation on the content class. Content without
        // the annotation, or with another flag, is left unread here.
        DestructionTag tag = message.getContent().getClass().getAnnotation(DestructionTag.class);
        if (!message.getContent().isDestruct() || tag == null
                || tag.destructionFlag() != DestructionTag.FLAG_COUNT_DOWN_WHEN_VISIBLE) {
            return;
        }
        RongIMClient.getInstance().sendReadReceiptMessage(conversationType, targetId, message.getSentTime());
        // Read time on the server's clock: the client's delta time is taken off the local time. It
        // is stored and also set on this in-memory message, which the row then shows.
        long readTime = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
        RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), readTime, null);
        message.setReadTime(readTime);
        DestructionCmdMessage burn = new DestructionCmdMessage();
        burn.getBurnMessageUIds().add(message.getUId());
        // The burn command is handed to MessageBufferPool instead of being sent directly from
        // here.
        MessageBufferPool.getInstance().putMessageInBuffer(Message.obtain(targetId, conversationType, burn));
    }

    public void onEventMainThread(Event.MessageSentEvent event) {
        onEventMainThread(event.getMessage());
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        // Ids with no row are ignored, and one refresh follows all the removals.
        for (int messageId : event.getMessageIds()) {
            int position = adapter.findPosition(messageId);
            if (position >= 0) {
                adapter.remove(position);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts a received message of this conversation while the last row is out of sight and
     * shows the count on the bar that scrolls down.
     */
    public void increaseNewMessageCountIfNeed(Message message) {
        // The last row is out of sight when the last visible position is below count - 1. For
        // example, with 40 rows and row 35 the last shown, the message is counted.
        if (isMine(message) && listView.getLastVisiblePosition() < adapter.getCount() - 1) {
            newMessageCount++;
            newMessageBar.setText(getString(R.string.rce_chat_new_messages, newMessageCount));
            newMessageBar.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToBottom() {
        // Clearing the counter here means the next unseen message shows as 1 again.
        newMessageCount = 0;
        newMessageBar.setVisibility(View.GONE);
        listView.setSelection(adapter.getCount() - 1);
    }

    private boolean startSelecting() {
        // Already selecting: returning false leaves the long press unconsumed and changes nothing.
        if (adapter.isShowCheckbox()) {
            return false;
        }
        adapter.setShowCheckbox(true);
        selectBar.setVisibility(View.VISIBLE);
        return true;
    }

    private void stopSelecting() {
        adapter.setShowCheckbox(false);
        selectBar.setVisibility(View.GONE);
    }

    private void deleteChecked() {
        // Rows are not removed here. This screen removes them only when a MessageDeleteEvent with
        // their ids arrives.
        List<Message> checked = adapter.getCheckedMessage();
        int[] ids = new int[checked.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = checked.get(i).getMessageId();
        }
        RongIM.getInstance().deleteMessages(ids, null);
        // Selection ends at once, without waiting for the delete to finish.
        stopSelecting();
    }
}
