package cn.rongcloud.rce.lib;

import android.content.Context;
import android.view.View;

import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.RCEDeviceMonitorMessage;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.lib.message.UserTypeChangedMessage;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the enterprise SDK's IM task: it sits on the IM client as its send, receive,
 * connection and conversation-list listener and hands each event to the routers and observers
 * the app registers. Received device, multi-client and user-type notices are posted on EventBus,
 * a device clear after signing out.
 */
public class IMTask {
    private static final IMTask sInstance = new IMTask();

    private final List<ConversationClickObserver> clickObservers = new CopyOnWriteArrayList<>();
    private final List<ConnectStateObserver> connectObservers = new CopyOnWriteArrayList<>();
    private final List<ReceiveMessageRouter> receiveRouters = new CopyOnWriteArrayList<>();
    private final List<SendMessageRouter> sendRouters = new CopyOnWriteArrayList<>();
    private boolean listenersInstalled;

    public interface ConversationClickObserver {
        /** Return true when the click was handled. */
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);
    }

    public interface ConnectStateObserver {
        void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status);
    }

    public interface ReceiveMessageRouter {
        /** Return true to stop the message here (later routers do not see it). */
        boolean onReceived(Message message, int left);
    }

    public interface SendMessageRouter {
        /** Returns the message to send (possibly changed), or null to drop it. */
        Message onSend(Message message);

        boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode);
    }

    public static IMTask getInstance() {
        return sInstance;
    }

    /**
     * Registers the SDK's own message types with the IM client and installs the listeners once;
     * a later start drops the routers and observers of the one before.
     */
    void init() {
        clickObservers.clear();
        connectObservers.clear();
        receiveRouters.clear();
        sendRouters.clear();
        if (listenersInstalled) {
            return;
        }
        listenersInstalled = true;
        for (Class<? extends MessageContent> type : Arrays.asList(RCEMultiClientMessage.class,
                RCEDeviceMonitorMessage.class, UserTypeChangedMessage.class, GroupNoticeMessage.class,
                GroupNotifyMessage.class, GroupMemberChangedNotifyMessage.class)) {
            IMKitApi.registerMessageType(type);
        }
        RongIMClient.getInstance().addOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                return routeReceived(message, left);
            }
        });
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                for (SendMessageRouter router : sendRouters) {
                    message = router.onSend(message);
                    if (message == null) {
                        return null;
                    }
                }
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
                boolean handled = false;
                for (SendMessageRouter router : sendRouters) {
                    handled |= router.onSent(message, errorCode);
                }
                return handled;
            }
        });
        RongIMClient.getInstance().addConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(final ConnectionStatus status) {
                TaskManager.getInstance().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectStateObserver observer : connectObservers) {
                            observer.onChanged(status);
                        }
                    }
                });
            }
        });
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationClick(Context context, View view, UIConversation conversation) {
                for (ConversationClickObserver observer : clickObservers) {
                    if (observer.onConversationClick(context, view, conversation)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId) {
                for (ConversationClickObserver observer : clickObservers) {
                    if (observer.onConversationPortraitClick(context, type, targetId)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private boolean routeReceived(Message message, int left) {
        MessageContent content = message.getContent();
        // A device cleared from the console is signed out here, its login and chats gone.
        if (content instanceof RCEDeviceMonitorMessage
                && ((RCEDeviceMonitorMessage) content).getActionType() == RCEDeviceMonitorMessage.ActionType.CLEAR) {
            AuthTask.getInstance().logout(null);
        }
        if (content instanceof RCEMultiClientMessage || content instanceof RCEDeviceMonitorMessage
                || content instanceof UserTypeChangedMessage) {
            EventBus.getDefault().post(content);
        }
        for (ReceiveMessageRouter router : receiveRouters) {
            if (router.onReceived(message, left)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Connects the IM client as the user (the in-memory IM cloud's token is the user id); the
     * callback gets the connected user id.
     */
    void connect(String userId, final Callback<String> callback) {
        RongIMClient.getInstance().connect(userId, forward(callback));
    }

    /**
     * An IM client callback that passes the result on to callback, any IM error as IM_ERROR.
     */
    static <T> RongIMClient.ResultCallback<T> forward(final Callback<T> callback) {
        return new RongIMClient.ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onFail(RceErrorCode.IM_ERROR);
            }
        };
    }

    void disconnect() {
        RongIMClient.getInstance().logout();
    }

    public void addConversationClickObserver(ConversationClickObserver observer) {
        clickObservers.add(observer);
    }

    public void removeConversationClickObserver(ConversationClickObserver observer) {
        clickObservers.remove(observer);
    }

    public void addConnectStateObserver(ConnectStateObserver observer) {
        connectObservers.add(observer);
    }

    public void removeConnectStateObserver(ConnectStateObserver observer) {
        connectObservers.remove(observer);
    }

    public void addReceiveMessageRouter(ReceiveMessageRouter router) {
        receiveRouters.add(router);
    }

    public void addSendMessageRouter(SendMessageRouter router) {
        sendRouters.add(router);
    }

    /**
     * Deletes every encrypted (secret chat) conversation of the signed-in user and answers on the
     * main thread.
     */
    public void removeAllEncryptedConversaion(final HttpClientHelper.Callback<GsonBaseInfo> callback) {
        RongIMClient.getInstance().clearConversations(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean cleared) {
                TaskManager.getInstance().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new GsonBaseInfo(10000, "success"));
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                TaskManager.getInstance().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(RceErrorCode.IM_ERROR);
                    }
                });
            }
        }, Conversation.ConversationType.ENCRYPTED);
    }

    /**
     * The IM kit calls the app uses through the enterprise SDK.
     */
    public static class IMKitApi {

        public static void registerMessageType(Class<? extends MessageContent> type) {
            RongIMClient.registerMessageType(type);
        }

        public static RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
            return RongIMClient.getInstance().getCurrentConnectionStatus();
        }

        public static void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback,
                                               Conversation.ConversationType... types) {
            RongIMClient.getInstance().getConversationList(callback, types);
        }

        public static void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                                     RongIMClient.ResultCallback<Boolean> callback) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
        }

        public static void refreshUserInfoCache(UserInfo userInfo) {
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }
    }
}
