package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import io.rong.common.RLog;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the IM UI kit's entry point: starts the kit on the IM client, passes sends through
 * the app's send listener, posts the kit's events (received message, also as the Message itself,
 * removed conversation, ended secret chat) on the kit's event bus, tells unread observers their
 * count, and opens conversations by uri.
 */
public class RongIM {

    private static final String TAG = "RongIM";
    private static final RongIM sInstance = new RongIM();

    private boolean clientListenersAdded;
    private OnSendMessageListener sendMessageListener;
    private final List<UnreadObserver> unreadObservers = new ArrayList<>();

    /** Why a send failed, as passed to OnSendMessageListener.onSent (null when it succeeded). */
    public enum SentMessageErrorCode {
        NOT_CONNECTED, PARAMETER_ERROR;

        static SentMessageErrorCode of(RongIMClient.ErrorCode code) {
            return code == RongIMClient.ErrorCode.NOT_CONNECTED ? NOT_CONNECTED : PARAMETER_ERROR;
        }
    }

    /** Sees every message the kit sends: before (may change it, null drops it) and after. */
    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    /** Taps in the conversation list; true means handled, so the kit does nothing more. */
    public interface ConversationListBehaviorListener {
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);
    }

    /** Taps on messages and portraits in a conversation; true means handled. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** As ConversationBehaviorListener, with the conversation's target id on portrait taps. */
    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Gives the kit the info of a user it has not cached. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static class UnreadObserver {
        final IUnReadMessageObserver observer;
        final Conversation.ConversationType[] types;

        UnreadObserver(IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
            this.observer = observer;
            this.types = types;
        }
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /**
     * Starts the kit for the application: its context and providers, the default extension
     * module unless one is registered, and (once) its listeners on the IM client.
     */
    public static void init(Context context) {
        RongContext.init(context);
        boolean hasDefault = false;
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            hasDefault |= module instanceof DefaultExtensionModule;
        }
        if (!hasDefault) {
            RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
        }
        sInstance.addClientListeners();
    }

    private synchronized void addClientListeners() {
        if (clientListenersAdded) {
            return;
        }
        clientListenersAdded = true;
        RongIMClient.getInstance().addOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                RongContext.getInstance().getEventBus().post(new Event.OnReceiveMessageEvent(message));
                RongContext.getInstance().getEventBus().post(message);
                notifyUnreadObservers();
                return false;
            }
        });
        RongIMClient.getInstance().addEncryptedSessionConnectionListener(new RongIMClient.EncryptedSessionConnectionListener() {
            @Override
            public void onEncryptedSessionRequest(String userId, boolean accepted) {
            }

            @Override
            public void onEncryptedSessionResponse(String userId) {
            }

            @Override
            public void onEncryptedSessionEstablished(String userId) {
            }

            @Override
            public void onEncryptedSessionCanceled(String userId) {
            }

            @Override
            public void onEncryptedSessionTerminated(String userId) {
                RongContext.getInstance().getEventBus().post(new Event.EncryptedConversationTerminatedEvent(userId));
            }
        });
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.setConversationListBehaviorListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.setConversationBehaviorListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    /**
     * Sends through the send listener: it may change the message first or drop it (then the
     * callback gets PARAMETER_ERROR), and hears the result after. The result is also posted as
     * MessageSentEvent.
     */
    public void sendMessage(Message message, final RongIMClient.ISendMessageCallback callback) {
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) {
                if (callback != null) {
                    callback.onError(null, RongIMClient.ErrorCode.PARAMETER_ERROR);
                }
                return;
            }
        }
        RongIMClient.getInstance().sendMessage(message, new RongIMClient.ISendMessageCallback() {
            @Override
            public void onAttached(Message sending) {
                if (callback != null) {
                    callback.onAttached(sending);
                }
            }

            @Override
            public void onSuccess(Message sent) {
                RongContext.getInstance().getEventBus().post(new Event.MessageSentEvent(sent));
                if (listener != null) {
                    listener.onSent(sent, null);
                }
                if (callback != null) {
                    callback.onSuccess(sent);
                }
            }

            @Override
            public void onError(Message failed, RongIMClient.ErrorCode errorCode) {
                RongContext.getInstance().getEventBus().post(new Event.MessageSentEvent(failed));
                if (listener != null) {
                    listener.onSent(failed, SentMessageErrorCode.of(errorCode));
                }
                if (callback != null) {
                    callback.onError(failed, errorCode);
                }
            }
        });
    }

    /**
     * Deletes the messages and posts MessageDeleteEvent for the lists showing them.
     */
    public void deleteMessages(final int[] messageIds, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean deleted) {
                RongContext.getInstance().getEventBus().post(new Event.MessageDeleteEvent(messageIds));
                notifyUnreadObservers();
                if (callback != null) {
                    callback.onSuccess(deleted);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    /**
     * Removes the conversation and posts ConversationRemoveEvent.
     */
    public void removeConversation(final Conversation.ConversationType type, final String targetId,
                                   final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean removed) {
                RongContext.getInstance().getEventBus().post(new Event.ConversationRemoveEvent(type, targetId));
                notifyUnreadObservers();
                if (callback != null) {
                    callback.onSuccess(removed);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    /**
     * The state of the secret chat with targetId, one of RongIMClient's ENCRYPTED_SESSION_ values
     * (3 is established).
     */
    public int getEncryptedSessionStatus(Context context, String targetId) {
        return RongIMClient.getInstance().getEncryptedSessionStatus(targetId);
    }

    /**
     * Opens the conversation screen the app declares for rong://package/conversation/type uris.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            RLog.e(TAG, "no conversation screen declared for " + uri);
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Registers the observer for the unread total of the types and tells it the current total.
     * Observers hear on the main thread.
     */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        UnreadObserver entry = new UnreadObserver(observer, types);
        synchronized (unreadObservers) {
            unreadObservers.add(entry);
        }
        notifyUnreadObserver(entry);
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        synchronized (unreadObservers) {
            for (int i = unreadObservers.size() - 1; i >= 0; i--) {
                if (unreadObservers.get(i).observer == observer) {
                    unreadObservers.remove(i);
                }
            }
        }
    }

    private void notifyUnreadObservers() {
        List<UnreadObserver> entries;
        synchronized (unreadObservers) {
            entries = new ArrayList<>(unreadObservers);
        }
        for (UnreadObserver entry : entries) {
            notifyUnreadObserver(entry);
        }
    }

    private void notifyUnreadObserver(final UnreadObserver entry) {
        RongIMClient.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(final Integer count) {
                new Handler(Looper.getMainLooper()).post(() -> entry.observer.onCountChanged(count));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RLog.e(TAG, "unread count failed: " + errorCode);
            }
        }, entry.types);
    }
}
