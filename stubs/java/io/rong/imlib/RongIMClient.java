package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.model.Event;
import io.rong.contactcard.message.ContactMessage;
import io.rong.eventbus.EventBus;
import io.rong.imlib.destruct.MessageBufferPool;
import io.rong.imlib.location.message.RealTimeLocationJoinMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UnknownMessage;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM SDK's client: the connection of the logged-in user and, in memory, that
 * user's conversations (per type and target id) with their messages, unread counts and drafts,
 * plus the encrypted ("secret chat") sessions. Sending stores the message and reports it sent;
 * a message for this user enters through receiveMessage and goes to the receive listeners.
 * Callbacks run on the calling thread, session progress on the main thread.
 */
public class RongIMClient {

    /** Encrypted session states returned by getEncryptedSessionStatus. */
    public static final int ENCRYPTED_SESSION_NONE = 0;
    public static final int ENCRYPTED_SESSION_REQUESTING = 1;
    public static final int ENCRYPTED_SESSION_RESPONDED = 2;
    public static final int ENCRYPTED_SESSION_ESTABLISHED = 3;
    public static final int ENCRYPTED_SESSION_CANCELED = 4;
    public static final int ENCRYPTED_SESSION_TERMINATED = 5;

    private static final RongIMClient sInstance = new RongIMClient();

    /** Content classes this client understands, by object name. */
    private static final Map<String, Class<? extends MessageContent>> sMessageTypes = new HashMap<>();

    static {
        for (Class<? extends MessageContent> type : Arrays.asList(TextMessage.class, ImageMessage.class,
                VoiceMessage.class, SightMessage.class, LocationMessage.class, ContactMessage.class,
                InformationNotificationMessage.class, RecallNotificationMessage.class,
                DestructionCmdMessage.class, RealTimeLocationJoinMessage.class)) {
            registerMessageType(type);
        }
    }

    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus connectionStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private int lastMessageId;
    /** Conversations and their messages (oldest first), both keyed by type and target id. */
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, Integer> encryptedSessions = new HashMap<>();

    private final List<ConnectionStatusListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<OnReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<>();
    private final List<EncryptedSessionConnectionListener> sessionListeners = new CopyOnWriteArrayList<>();

    public static RongIMClient getInstance() {
        return sInstance;
    }

    // ---- Callbacks and listeners ----

    public enum ErrorCode {
        NOT_CONNECTED("Not connected to the IM cloud"),
        PARAMETER_ERROR("Invalid parameter");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ISendMessageCallback {
        /** The message is stored (when its type is stored) and about to go out. */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left how many received messages are still to be delivered after this one
         */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, CONN_USER_BLOCKED
        }

        void onChanged(ConnectionStatus status);
    }

    public interface EncryptedSessionConnectionListener {
        /** The request to userId was sent (accepted) or could not be (not accepted). */
        void onEncryptedSessionRequest(String userId, boolean accepted);

        void onEncryptedSessionResponse(String userId);

        void onEncryptedSessionEstablished(String userId);

        void onEncryptedSessionCanceled(String userId);

        void onEncryptedSessionTerminated(String userId);
    }

    public void addConnectionStatusListener(ConnectionStatusListener listener) {
        connectionListeners.add(listener);
    }

    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.add(listener);
    }

    public void addEncryptedSessionConnectionListener(EncryptedSessionConnectionListener listener) {
        sessionListeners.add(listener);
    }

    public void removeEncryptedSessionConnectionListener(EncryptedSessionConnectionListener listener) {
        sessionListeners.remove(listener);
    }

    // ---- Connection ----

    /**
     * Connects as the user the token names (the in-memory cloud's token is the user id). A
     * different user than before starts from an empty store. Buffered messages go out once
     * connected. The callback gets the connected user's id.
     */
    public void connect(String token, ResultCallback<String> callback) {
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onError(ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        synchronized (this) {
            if (!token.equals(currentUserId)) {
                clearStore();
            }
            currentUserId = token;
        }
        setConnectionStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        MessageBufferPool.getInstance().flush();
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    /**
     * Goes offline and drops the user with all conversations and sessions.
     */
    public void logout() {
        synchronized (this) {
            currentUserId = null;
            clearStore();
        }
        setConnectionStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /**
     * The cloud ends the session: another client signed in as this user
     * (KICKED_OFFLINE_BY_OTHER_CLIENT) or the user was blocked (CONN_USER_BLOCKED). The client
     * goes offline and its listeners hear why.
     */
    public void endSession(ConnectionStatusListener.ConnectionStatus reason) {
        setConnectionStatus(reason);
    }

    private void clearStore() {
        conversations.clear();
        messages.clear();
        encryptedSessions.clear();
    }

    private void setConnectionStatus(ConnectionStatusListener.ConnectionStatus status) {
        connectionStatus = status;
        for (ConnectionStatusListener listener : connectionListeners) {
            listener.onChanged(status);
        }
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return connectionStatus;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Local clock minus cloud clock in milliseconds. The in-memory cloud runs on this device's
     * clock, so there is no offset.
     */
    public long getDeltaTime() {
        return 0L;
    }

    /**
     * Makes the content class known under its MessageTag object name, so received messages of
     * that type keep their content instead of turning into UnknownMessage.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        synchronized (sMessageTypes) {
            sMessageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
        }
    }

    private static int flagOf(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag != null ? tag.flag() : MessageTag.ISPERSISTED;
    }

    // ---- Messages ----

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + "/" + targetId;
    }

    private Conversation obtainConversation(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversations.put(key, conversation);
            messages.put(key, new ArrayList<Message>());
        }
        return conversation;
    }

    /**
     * Gives the message an id and appends it to its conversation, whose latest message it becomes.
     */
    private Conversation store(Message message) {
        Conversation conversation = obtainConversation(message.getConversationType(), message.getTargetId());
        message.setMessageId(++lastMessageId);
        messages.get(key(message.getConversationType(), message.getTargetId())).add(message);
        conversation.setLatestMessage(message);
        return conversation;
    }

    private Message findMessage(int messageId) {
        for (List<Message> list : messages.values()) {
            for (Message message : list) {
                if (message.getMessageId() == messageId) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Sends as the current user: a stored type is stored first (onAttached), then the message
     * gets its uid and sent time and is reported sent, or failed when not connected.
     */
    public void sendMessage(Message message, ISendMessageCallback callback) {
        Conversation conversation = null;
        synchronized (this) {
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(currentUserId);
            message.setSentStatus(Message.SentStatus.SENDING);
            if ((flagOf(message.getContent()) & MessageTag.ISPERSISTED) != 0) {
                conversation = store(message);
            }
        }
        if (callback != null) {
            callback.onAttached(message);
        }
        boolean connected = connectionStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED;
        synchronized (this) {
            if (connected) {
                message.setUId(UUID.randomUUID().toString());
                message.setSentTime(System.currentTimeMillis());
            }
            message.setSentStatus(connected ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
            if (conversation != null && conversation.getLatestMessageId() == message.getMessageId()) {
                conversation.setLatestMessage(message);
            }
        }
        if (callback == null) {
            return;
        }
        if (connected) {
            callback.onSuccess(message);
        } else {
            callback.onError(message, ErrorCode.NOT_CONNECTED);
        }
    }

    /**
     * Entry of the in-memory cloud for a message to the current user. A content type not
     * registered becomes an UnknownMessage; a stored type is stored, a counted one raises the
     * conversation's unread count; a burn command marks the listed sent messages read and posts
     * UpdateMessageEvent for each. Then the receive listeners get it.
     */
    public void receiveMessage(Message message) {
        MessageContent content = message.getContent();
        synchronized (sMessageTypes) {
            if (!content.getClass().equals(sMessageTypes.get(content.getObjectName()))) {
                content = new UnknownMessage(content.getObjectName(), content.encode());
                message.setContent(content);
            }
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSentStatus(Message.SentStatus.SENT);
            message.setReceivedTime(now);
            if (message.getSentTime() == 0) {
                message.setSentTime(now);
            }
            if (TextUtils.isEmpty(message.getUId())) {
                message.setUId(UUID.randomUUID().toString());
            }
            int flag = flagOf(content);
            if ((flag & MessageTag.ISPERSISTED) != 0) {
                Conversation conversation = store(message);
                if (flag == MessageTag.ISCOUNTED) {
                    conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
                }
            }
            if (content instanceof DestructionCmdMessage) {
                markRead(((DestructionCmdMessage) content).getBurnMessageUIds(), now);
            }
        }
        for (OnReceiveMessageListener listener : receiveListeners) {
            listener.onReceived(message, 0);
        }
    }

    private void markRead(List<String> uIds, long readTime) {
        for (List<Message> list : messages.values()) {
            for (Message message : list) {
                if (message.getMessageDirection() == Message.MessageDirection.SEND && uIds.contains(message.getUId())) {
                    message.setSentStatus(Message.SentStatus.READ);
                    message.setReadTime(readTime);
                    EventBus.getDefault().post(new Event.UpdateMessageEvent(message));
                }
            }
        }
    }

    /**
     * Up to count messages of the conversation older than oldestMessageId (-1 for the newest),
     * newest first.
     */
    public synchronized void getHistoryMessages(Conversation.ConversationType type, String targetId,
                                                int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        List<Message> list = messages.get(key(type, targetId));
        if (list != null) {
            for (int i = list.size() - 1; i >= 0 && result.size() < count; i--) {
                if (oldestMessageId < 0 || list.get(i).getMessageId() < oldestMessageId) {
                    result.add(list.get(i));
                }
            }
        }
        callback.onSuccess(result);
    }

    /**
     * Removes the messages from their conversations, whose latest message is then the newest one
     * left.
     */
    public synchronized void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean deleted = false;
        for (Map.Entry<String, List<Message>> entry : messages.entrySet()) {
            Iterator<Message> iterator = entry.getValue().iterator();
            while (iterator.hasNext()) {
                Message message = iterator.next();
                for (int id : messageIds) {
                    if (message.getMessageId() == id) {
                        iterator.remove();
                        deleted = true;
                        Conversation conversation = conversations.get(entry.getKey());
                        List<Message> left = entry.getValue();
                        conversation.setLatestMessage(left.isEmpty() ? null : left.get(left.size() - 1));
                        break;
                    }
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(deleted);
        }
    }

    /**
     * Records when a self-destructing message was read.
     */
    public synchronized void setMessageReadTime(int messageId, long readTime, OperationCallback callback) {
        Message message = findMessage(messageId);
        if (message != null) {
            message.setReadTime(readTime);
        }
        if (callback != null) {
            if (message != null) {
                callback.onSuccess();
            } else {
                callback.onError(ErrorCode.PARAMETER_ERROR);
            }
        }
    }

    /**
     * Tells the other side everything up to timestamp was read: the conversation's unread count
     * keeps only counted messages received after it.
     */
    public synchronized void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation == null) {
            return;
        }
        int unread = 0;
        for (Message message : messages.get(key(type, targetId))) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && message.getSentTime() > timestamp
                    && flagOf(message.getContent()) == MessageTag.ISCOUNTED) {
                unread++;
            }
        }
        conversation.setUnreadMessageCount(Math.min(unread, conversation.getUnreadMessageCount()));
    }

    /**
     * Asks the group to confirm reading a sent message, which is flagged as asking.
     */
    public synchronized void sendReadReceiptRequest(Message message, OperationCallback callback) {
        if (TextUtils.isEmpty(message.getUId())) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        if (message.getReadReceiptInfo() == null) {
            message.setReadReceiptInfo(new ReadReceiptInfo());
        }
        message.getReadReceiptInfo().setIsReadReceiptMessage(true);
        callback.onSuccess();
    }

    // ---- Conversations ----

    /**
     * The conversations of the given types (all when none are given), the most recent first.
     */
    public synchronized void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (wanted.isEmpty() || wanted.contains(conversation.getConversationType())) {
                result.add(conversation);
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        callback.onSuccess(result);
    }

    /**
     * The conversation, or null when there is none.
     */
    public synchronized void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        callback.onSuccess(conversations.get(key(type, targetId)));
    }

    /**
     * Removes the conversation with its messages; the result says whether it existed.
     */
    public synchronized void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        messages.remove(key(type, targetId));
        boolean removed = conversations.remove(key(type, targetId)) != null;
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    /**
     * Removes every conversation of the given types with its messages.
     */
    public synchronized void clearConversations(ResultCallback callback, Conversation.ConversationType... types) {
        List<Conversation.ConversationType> cleared = Arrays.asList(types);
        Iterator<Map.Entry<String, Conversation>> iterator = conversations.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Conversation> entry = iterator.next();
            if (cleared.contains(entry.getValue().getConversationType())) {
                messages.remove(entry.getKey());
                iterator.remove();
            }
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void clearEncryptedConversations() {
        clearConversations(null, Conversation.ConversationType.ENCRYPTED);
    }

    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
        if (callback != null) {
            callback.onSuccess(conversation != null);
        }
    }

    /**
     * The unread messages of all conversations of the given types (all when none are given).
     */
    public synchronized void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        int count = 0;
        for (Conversation conversation : conversations.values()) {
            if (wanted.isEmpty() || wanted.contains(conversation.getConversationType())) {
                count += conversation.getUnreadMessageCount();
            }
        }
        callback.onSuccess(count);
    }

    /**
     * Keeps the unsent input of a conversation, creating the conversation for a non-empty draft.
     */
    public synchronized void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content, ResultCallback<Boolean> callback) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation == null && !TextUtils.isEmpty(content)) {
            conversation = obtainConversation(type, targetId);
        }
        if (conversation != null) {
            conversation.setDraft(content);
        }
        if (callback != null) {
            callback.onSuccess(conversation != null);
        }
    }

    public synchronized void getTextMessageDraft(Conversation.ConversationType type, String targetId, ResultCallback<String> callback) {
        Conversation conversation = conversations.get(key(type, targetId));
        callback.onSuccess(conversation != null ? conversation.getDraft() : null);
    }

    // ---- Encrypted sessions ----

    /**
     * Asks targetId for an encrypted session. Listeners hear whether the request went out; the
     * in-memory cloud then answers for the other side on the main thread (response, then
     * established with an ENCRYPTED conversation), unless the request was quit meanwhile.
     */
    public void startEncryptedSession(final String targetId) {
        boolean accepted = connectionStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED
                && !TextUtils.isEmpty(targetId) && !targetId.equals(currentUserId);
        if (accepted) {
            setSessionStatus(targetId, ENCRYPTED_SESSION_REQUESTING);
        }
        for (EncryptedSessionConnectionListener listener : sessionListeners) {
            listener.onEncryptedSessionRequest(targetId, accepted);
        }
        if (!accepted) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getEncryptedSessionStatus(targetId) != ENCRYPTED_SESSION_REQUESTING) {
                    return;
                }
                setSessionStatus(targetId, ENCRYPTED_SESSION_RESPONDED);
                for (EncryptedSessionConnectionListener listener : sessionListeners) {
                    listener.onEncryptedSessionResponse(targetId);
                }
                synchronized (RongIMClient.this) {
                    obtainConversation(Conversation.ConversationType.ENCRYPTED, targetId);
                }
                setSessionStatus(targetId, ENCRYPTED_SESSION_ESTABLISHED);
                for (EncryptedSessionConnectionListener listener : sessionListeners) {
                    listener.onEncryptedSessionEstablished(targetId);
                }
            }
        });
    }

    /**
     * Leaves the session with targetId: a pending request is canceled, an established session
     * terminated.
     */
    public void quitEncryptedSession(String targetId) {
        int status = getEncryptedSessionStatus(targetId);
        if (status == ENCRYPTED_SESSION_REQUESTING || status == ENCRYPTED_SESSION_RESPONDED) {
            setSessionStatus(targetId, ENCRYPTED_SESSION_CANCELED);
            for (EncryptedSessionConnectionListener listener : sessionListeners) {
                listener.onEncryptedSessionCanceled(targetId);
            }
        } else if (status == ENCRYPTED_SESSION_ESTABLISHED) {
            setSessionStatus(targetId, ENCRYPTED_SESSION_TERMINATED);
            for (EncryptedSessionConnectionListener listener : sessionListeners) {
                listener.onEncryptedSessionTerminated(targetId);
            }
        }
    }

    public synchronized int getEncryptedSessionStatus(String targetId) {
        Integer status = encryptedSessions.get(targetId);
        return status != null ? status : ENCRYPTED_SESSION_NONE;
    }

    private synchronized void setSessionStatus(String targetId, int status) {
        encryptedSessions.put(targetId, status);
    }
}
