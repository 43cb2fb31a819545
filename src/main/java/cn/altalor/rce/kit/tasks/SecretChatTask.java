/*
 * Singleton task that adds self-destruct behaviour to private chats. onInit registers the three
 * secret chat message types and hooks two routers. On receipt, any message carrying destruct data
 * marks its sender in the CreateSecretChatIds preference and posts an unread event, and a
 * SelfDestructTimeMessage updates the stored time for that contact. On sending, private messages
 * take their destruct flag and time from that stored value. The per-contact time and its
 * last-modified stamp live in the self_destruct_time preferences and are written both by
 * setSelfDestructTime and by the receive router, and onInit must run first because it sets
 * mContext.
 */
package cn.altalor.rce.kit.tasks;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.TaskDispatcher;
import cn.rongcloud.rce.lib.message.SecretChatCanceledMessage;
import cn.rongcloud.rce.lib.message.SecretChatPromptMessage;
import cn.rongcloud.rce.lib.message.SelfDestructTimeMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.altalor.rce.kit.ActivityLifecycleManager;
import cn.altalor.rce.kit.bean.CreateSecretChatIdsBean;
import cn.altalor.rce.kit.secretchat.SecretChatManager;
import cn.altalor.rce.kit.secretchat.activity.SecretChatActivity;
import cn.altalor.rce.kit.ui.SecretEvent;

import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;
import io.rong.common.RLog;
import io.rong.contactcard.message.ContactMessage;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class SecretChatTask extends ITask {

    private final static String TAG = SecretChatTask.class.getSimpleName();

    /**
     * Preference file name: each contact id maps to its destruct time, and the id plus
     * LAST_MODIFIED_TIME maps to the sent time of the message that set it.
     */
    private final static String SELF_DESTRUCT_TIME = "self_destruct_time";
    private final static String LAST_MODIFIED_TIME = "_last_modified_time";

    private final static SecretChatTask sInstance = new SecretChatTask();
    /**
     * Set in onInit, and every preference call made by the routers and by setSelfDestructTime goes
     * through it, so it is null before init.
     */
    private Context mContext;

    private SecretChatTask() {

    }

    public static SecretChatTask getInstance() {
        return sInstance;
    }

    @Override
    protected void onInit(Context context, TaskDispatcher dispatcher) {
        super.onInit(context, dispatcher);
        mContext = context;
        IMTask.IMKitApi.registerMessageType(SelfDestructTimeMessage.class);
        IMTask.IMKitApi.registerMessageType(SecretChatPromptMessage.class);
        IMTask.IMKitApi.registerMessageType(SecretChatCanceledMessage.class);

        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {

            @Override
            public boolean onReceived(Message message, int left) {
                MessageContent content = message.getContent();
                // A message counts as secret when it is flagged as destruct or carries a positive
                // destruct time, and either one alone triggers the bookkeeping.
                if (content.isDestruct() || content.getDestructTime() > 0) {
                    RLog.e("onReceived ==", new Gson().toJson(message.toString()));
                    updateCreateSecretChatIds(message.getSenderUserId());
                    EventBus.getDefault().post(new SecretEvent.UnReadCountEvent());
                }

                if (content instanceof SelfDestructTimeMessage) {
                    long selfDestructTime = ((SelfDestructTimeMessage) content).getSelfDestructTime();
                    long sentTime = message.getSentTime();
                    // Only a newer change wins. With a stored stamp of 1000, a message sent at 900
                    // is ignored, while one sent at 1200 replaces both the time and the stamp.
                    // With no stamp stored, the default 0 lets any positive sent time through.
                    if (sentTime > getLastModifiedTime(mContext, message.getTargetId())) {
                        saveSelfDestructTime(mContext, message.getTargetId(), selfDestructTime, sentTime);
                        EventBus.getDefault().post(new Event.UpdateSelfDestructTimeEvent());
                    }
                }
                return false;
            }
        });
        IMTask.getInstance().addSendMessageRouter(new IMTask.SendMessageRouter() {
            @Override
            public Message onSend(Message message) {
                RLog.d(TAG, "onSend in SecretChatTask with msg -> " + message.toString());
                // Group and other conversation types pass through unchanged.
                if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    long selfDestructTime = getSelfDestructTime(mContext, message.getTargetId());
                    // Destruct fields are set only while the secret chat screen is in front, or on
                    // every private message when activity watching is disabled, and only on the
                    // contents isDestructMessage accepts.
                    if (ActivityLifecycleManager.getInstance().getCurrentActivity() instanceof SecretChatActivity
                            || !SecretChatManager.getInstance().getWatchingActivityEnable()) {
                        // A stored time of 0, which is the default for a contact never set, leaves
                        // the message unflagged.
                        if (selfDestructTime > 0 && isDestructMessage(message.getContent())) {
                            MessageContent content = message.getContent();
                            message.getContent().setDestruct(true);
                            // Voice and sight messages have their duration added: with a stored
                            // time of 10 and a voice duration of 5, the message carries 15. Other
                            // types carry the stored time as it is.
                            if (content instanceof VoiceMessage) {
                                selfDestructTime = selfDestructTime + ((VoiceMessage) content).getDuration();
                            } else if (content instanceof SightMessage) {
                                selfDestructTime = selfDestructTime + ((SightMessage) content).getDuration();
                            }
                            message.getContent().setDestructTime(selfDestructTime);
                        }
                    }
                }
                // The same message object is returned, changed in place.
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                return false;
            }
        });
    }

    /**
     * Maintains the CreateSecretChatIds JSON list in preferences. A known sender is flagged as
     * having new messages, and every entry with that id is flagged. An unknown sender is appended
     * flagged too.
     */
    private void updateCreateSecretChatIds(String senderUserId) {
        // The list is stored as a JSON string, and an empty or missing value starts a new list
        // that holds only this sender.
        String storedIds = (String) SPUtils.get(mContext, "CreateSecretChatIds", "");
        if (TextUtils.isEmpty(storedIds)) {
            CreateSecretChatIdsBean bean = new CreateSecretChatIdsBean();
            List<CreateSecretChatIdsBean.Item> ids = new ArrayList<>();
            ids.add(new CreateSecretChatIdsBean.Item(senderUserId, true));
            bean.setIds(ids);
            SPUtils.put(mContext, "CreateSecretChatIds", new Gson().toJson(bean));
        } else {
            CreateSecretChatIdsBean bean = new Gson().fromJson(storedIds, CreateSecretChatIdsBean.class);
            boolean isContains = false;
            for (CreateSecretChatIdsBean.Item item : bean.getIds()) {
                RLog.e("updateCreateSecretChatIds===", item.getId());
                if (item.getId().equals(senderUserId)) {
                    item.setHasNewMessage(true);
                    // Saved inside the loop, once for each matching entry.
                    SPUtils.put(mContext, "CreateSecretChatIds", new Gson().toJson(bean));
                    isContains = true;
                }
            }
            if (!isContains) {
                bean.getIds().add(new CreateSecretChatIdsBean.Item(senderUserId, true));
                SPUtils.put(mContext, "CreateSecretChatIds", new Gson().toJson(bean));
            }
        }
    }

    private boolean isDestructMessage(MessageContent messageContent) {
        return messageContent instanceof TextMessage
                || messageContent instanceof ImageMessage
                || messageContent instanceof VoiceMessage
                || messageContent instanceof ContactMessage
                || messageContent instanceof LocationMessage
                || messageContent instanceof SightMessage;
    }

    /**
     * Does nothing when the time is unchanged. Otherwise it sends the new time to the other side,
     * stores it, stamped with the sent time of that message, and notifies listeners.
     */
    public void setSelfDestructTime(String id, long selfDestructTime) {
        // Comparing with the stored value avoids sending a SelfDestructTimeMessage when nothing
        // changed, and a contact with no stored time compares as 0.
        if (getSelfDestructTime(mContext, id) == selfDestructTime) {
            return;
        }
        // The message carries the new time together with the current user's id from CacheTask.
        SelfDestructTimeMessage messageContent = SelfDestructTimeMessage.obtain(selfDestructTime, CacheTask.getInstance().getUserId());
        Message message = Message.obtain(id, Conversation.ConversationType.PRIVATE, messageContent);
        RongIM.getInstance().sendMessage(message, null);
        // The local stamp is the sent time of this message, so any later incoming change is
        // compared against it in the receive router.
        saveSelfDestructTime(mContext, id, selfDestructTime, message.getSentTime());
        EventBus.getDefault().post(new Event.UpdateSelfDestructTimeEvent());
    }

    /**
     * Returns 0 when nothing is stored for the id, and the send router treats 0 as destruct off.
     */
    public static long getSelfDestructTime(Context context, String id) {
        return context.getSharedPreferences(SELF_DESTRUCT_TIME, Context.MODE_PRIVATE)
                .getLong(id, 0);
    }

    private static long getLastModifiedTime(Context context, String id) {
        return context.getSharedPreferences(SELF_DESTRUCT_TIME, Context.MODE_PRIVATE)
                .getLong(id + LAST_MODIFIED_TIME, 0);
    }

    public static void clearSelfDestructTime(Context context, String id) {
        // commit writes synchronously, and removing both the time and its stamp means a later
        // incoming change is compared against a stamp of 0.
        context.getSharedPreferences(SELF_DESTRUCT_TIME, Context.MODE_PRIVATE).edit()
                .remove(id).remove(id + LAST_MODIFIED_TIME).commit();
    }

    public static void saveSelfDestructTime(Context context, String id, long selfDestructTime, long lastModified) {
        // Both keys are written in one edit, so the time and its stamp are saved together.
        context.getSharedPreferences(SELF_DESTRUCT_TIME, Context.MODE_PRIVATE).edit()
                .putLong(id, selfDestructTime)
                .putLong(id + LAST_MODIFIED_TIME, lastModified).commit();
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        // On logout every ENCRYPTED conversation is cleared, and both the success and the error
        // result are ignored.
        RongIMClient.getInstance().clearConversations(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        }, Conversation.ConversationType.ENCRYPTED);
    }
}
