package io.rong.imkit.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the IM UI kit's conversation row model: a conversation as the conversation list
 * shows it (title, portrait, summary of the latest message, time, unread count, draft).
 */
public class UIConversation {

    private Conversation.ConversationType conversationType;
    private String conversationTargetId;
    private String uiConversationTitle;
    private Uri iconUrl;
    private CharSequence conversationContent;
    private String conversationSenderId;
    private Message.SentStatus sentStatus;
    private long uiConversationTime;
    private int unReadMessageCount;
    private String draft;

    /**
     * @param gatherState false: rows standing for all conversations of a type are not offered
     */
    public static UIConversation obtain(Context context, Conversation conversation, boolean gatherState) {
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.conversationTargetId = conversation.getTargetId();
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        ui.uiConversationTitle = user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : conversation.getTargetId();
        ui.iconUrl = user != null ? user.getPortraitUri() : null;
        ui.update(context, conversation);
        return ui;
    }

    /**
     * Takes the conversation's latest message, unread count and draft.
     */
    public void update(Context context, Conversation conversation) {
        MessageContent content = conversation.getLatestMessage();
        conversationContent = content != null ? summaryOf(context, content) : "";
        conversationSenderId = conversation.getSenderUserId();
        uiConversationTime = conversation.getSentTime();
        unReadMessageCount = conversation.getUnreadMessageCount();
        draft = conversation.getDraft();
    }

    @SuppressWarnings("unchecked")
    private static CharSequence summaryOf(Context context, MessageContent content) {
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
        if (provider == null) {
            provider = RongContext.getInstance().getMessageTemplate(UnknownMessage.class);
        }
        return provider != null ? provider.getContentSummary(context, content) : content.getObjectName();
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public CharSequence getConversationContent() {
        return conversationContent;
    }

    public String getConversationSenderId() {
        return conversationSenderId;
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getUIConversationTime() {
        return uiConversationTime;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }
}
