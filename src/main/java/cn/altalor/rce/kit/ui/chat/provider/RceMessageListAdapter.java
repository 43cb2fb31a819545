/*
 * Extends the messaging kit's message list adapter so each chat row is bound with its content
 * view, sender name and avatar, send state, read receipts, multi-select checkbox and a
 * self-destruct countdown. For each row, bindView picks a message provider and its ProviderTag by
 * content class, lets the provider fill the content, then attaches click handlers, sets
 * visibilities, and layers read-receipt and countdown views on top. The group member count set
 * from outside is shared by every row's unread-count text. The countdown delay is also a shared
 * field, and rows remove themselves from the adapter when their destruct time runs out. The
 * checked-message callback is told after every bind and every checkbox toggle whether any message
 * is checked.
 */
package cn.altalor.rce.kit.ui.chat.provider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.altalor.rce.kit.config.RedpacketModule;
import cn.altalor.rce.kit.config.StickerModule;

import com.google.gson.Gson;

import io.rong.common.RLog;
import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.DebouncedOnClickListener;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.destruct.DestructionTaskManager;
import io.rong.imlib.location.message.RealTimeLocationJoinMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class overrides binding, view creation and the two rules that decide which messages may
 * request read receipts and which may show a selection checkbox.
 */
public class RceMessageListAdapter extends MessageListAdapter {

    private static final String TAG = "RceMessageListAdapter";
    /**
     * Optional callback told whether at least one message is checked; every call site tests it for
     * null first.
     */
    private OnMessageCheckedChanged messageCheckedChanged;
    Gson gson = new Gson();
    /**
     * Shared by all rows; updateCountDownView overwrites it on each call before reading it, so it
     * only holds the last computed delay in seconds.
     */
    long delay = 0;

    /**
     * Registering a null listener is allowed and simply stops the checked-state notifications.
     */
    @Override
    public void setMessageCheckedChanged(OnMessageCheckedChanged messageCheckedChanged) {
        this.messageCheckedChanged = messageCheckedChanged;
    }

    private int memberCount;



    /**
     * Stores one less than the value given, and every unread count in updateReadReceiptView starts
     * from this reduced number; for example, 10 is stored as 9, and 1 is stored as 0, which the
     * request callback treats as all read.
     */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount - 1;
    }

    /**
     * Kept for resource lookups and as the context handed to conversation listeners and message
     * providers.
     */
    private Context mContext;

    public RceMessageListAdapter(Context context) {

        super(context);
        this.mContext = context;

    }

    /**
     * Chooses between two sets of listeners for the row. In selection mode, taps toggle the
     * message's checked flag. Otherwise, content taps and long presses go to the conversation
     * listeners and then the content's provider, and portrait taps go to the conversation
     * listeners or start a mention. The warning icon's listener is set in both modes.
     */
    private void bindViewClickEvent(final View view, View filledView, final int position, final UIMessage data) {

        final ViewHolder holder = (ViewHolder) view.getTag();

        // Flips the checked flag, mirrors it onto the checkbox, then reports whether anything is
        // checked; it does nothing once selection mode is off, so a stale listener on a recycled
        // row is harmless.
        View.OnClickListener checkOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (isShowCheckbox()) {
                    if (!data.isChecked()) {
                        data.setChecked(true);
                    } else {
                        data.setChecked(false);
                    }
                    holder.message_check.setChecked(data.isChecked());
                    if (messageCheckedChanged != null) {
                        messageCheckedChanged.onCheckedEnable(getCheckedMessage().size() > 0);
                    }
                }
            }
        };

        // Toggles on finger lift only and consumes that event, so the content's own click handling
        // does not also run; other actions return false and pass through.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowCheckbox()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!data.isChecked()) {
                            data.setChecked(true);
                        } else {
                            data.setChecked(false);
                        }
                        holder.message_check.setChecked(data.isChecked());
                        if (messageCheckedChanged != null) {
                            messageCheckedChanged.onCheckedEnable(getCheckedMessage().size() > 0);
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }
        };

        // The behavior listener takes precedence: the click listener is consulted only when no
        // behavior listener is set. A listener returning true stops the tap before the provider
        // sees it.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                    if (RongContext.getInstance().getConversationBehaviorListener().onMessageClick(mContext, v, data.getMessage())) {
                        return;
                    }
                } else if (RongContext.getInstance().getConversationClickListener() != null) {
                    if (RongContext.getInstance().getConversationClickListener().onMessageClick(mContext, v, data.getMessage())) {
                        return;
                    }
                }

                IContainerItemProvider.MessageProvider provider;

                // Uses the same provider choice as bindView so the click reaches the provider that
                // drew the content.
                if (getNeedEvaluate(data)) {
                    provider = RongContext.getInstance().getEvaluateProvider();
                } else {
                    provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
                }

                if (provider != null) {
                    provider.onItemClick(v, position, data.getContent(), data);
                }
            }
        };

        // Self-destructing content returns false at once, so no long-press handling runs for it.
        // In selection mode the press is consumed with no action.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (data.getContent().getDestructTime() > 0) {
                    return false;
                }
                if (isShowCheckbox()) {
                    return true;
                }

                if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                    if (RongContext.getInstance().getConversationBehaviorListener().onMessageLongClick(mContext, v, data.getMessage())) {
                        return true;
                    }
                } else if (RongContext.getInstance().getConversationClickListener() != null) {
                    if (RongContext.getInstance().getConversationClickListener().onMessageLongClick(mContext, v, data.getMessage())) {
                        return true;
                    }
                }


                IContainerItemProvider.MessageProvider provider;
                if (getNeedEvaluate(data)) {
                    provider = RongContext.getInstance().getEvaluateProvider();
                } else {
                    provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
                }

                if (provider != null) {
                    provider.onItemLongClick(v, position, data.getContent(), data);
                }
                return true;
            }
        };

        // Builds the UserInfo from the cache, or from just the sender id when the cache has no
        // entry, and passes null when the sender id is empty. Only one of the two listeners is
        // called, with the behavior listener first.
        View.OnClickListener onPortraitClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo;

                if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                    if (!TextUtils.isEmpty(data.getSenderUserId())) {
                        userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                        userInfo = userInfo != null ? userInfo : new UserInfo(data.getSenderUserId(), null, null);
                    } else {
                        userInfo = null;
                    }
                    RongContext.getInstance().getConversationBehaviorListener().onUserPortraitClick(mContext, data.getConversationType(), userInfo);

                } else if (RongContext.getInstance().getConversationClickListener() != null) {
                    if (!TextUtils.isEmpty(data.getSenderUserId())) {
                        userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                        userInfo = userInfo != null ? userInfo : new UserInfo(data.getSenderUserId(), null, null);
                    } else {
                        userInfo = null;
                    }

                    RongContext.getInstance().getConversationClickListener().onUserPortraitClick(mContext, data.getConversationType(), userInfo, data.getTargetId());

                }
            }
        };

        // For the user's own messages, the listener's answer is returned, or true when no listener
        // is set. For received messages, a listener that handles the press makes this return
        // false; otherwise a mention is inserted.
        View.OnLongClickListener onPortraitLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UserInfo userInfo;
                if (!TextUtils.isEmpty(data.getSenderUserId())) {
                    userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                    userInfo = userInfo != null ? userInfo : new UserInfo(data.getSenderUserId(), null, null);
                } else {
                    userInfo = null;
                }

                if (data.getMessageDirection().equals(Message.MessageDirection.SEND)) {
                    if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                        return RongContext.getInstance().getConversationBehaviorListener().onUserPortraitLongClick(mContext, data.getConversationType(), userInfo);

                    } else if (RongContext.getInstance().getConversationClickListener() != null) {
                        return RongContext.getInstance().getConversationClickListener().onUserPortraitLongClick(mContext, data.getConversationType(), userInfo, data.getTargetId());

                    }
                    return true;
                }

                // Unlike the sent branch, both listeners may be tried in turn here, and mentioning
                // only happens when neither returns true.
                if (RongContext.getInstance().getConversationBehaviorListener() != null
                        && RongContext.getInstance().getConversationBehaviorListener().onUserPortraitLongClick(mContext, data.getConversationType(), userInfo)) {
                    return false;
                }

                if (RongContext.getInstance().getConversationClickListener() != null
                        && RongContext.getInstance().getConversationClickListener().onUserPortraitLongClick(mContext, data.getConversationType(), userInfo, data.getTargetId())) {
                    return false;
                }

                // Mentions need the rc_enable_mentioned_message resource to be true and a group or
                // discussion conversation; any other case ends without mentioning.
                if (!RongContext.getInstance().getResources().getBoolean(R.bool.rc_enable_mentioned_message)
                        || (!data.getConversationType().equals(Conversation.ConversationType.GROUP)
                        && !data.getConversationType().equals(Conversation.ConversationType.DISCUSSION))) {

                    return false;

                }

                RongMentionManager.getInstance().mentionMember(data.getConversationType(), data.getTargetId(), data.getSenderUserId());
                return true;
            }
        };

        // Messages that may not be checked keep the normal listeners even while selection mode is
        // on. Since both branches set listeners on the same views, each bind replaces whatever a
        // recycled row had before.
        if (isShowCheckbox() && allowShowCheckButton(data.getMessage())) {
            view.setOnClickListener(checkOnClickListener);
            filledView.setOnTouchListener(onTouchListener);
            holder.rightIconView.setOnClickListener(checkOnClickListener);
            holder.leftIconView.setOnClickListener(checkOnClickListener);
        } else {
            filledView.setOnClickListener(onClickListener);
            filledView.setOnLongClickListener(onLongClickListener);
            holder.rightIconView.setOnClickListener(onPortraitClick);
            holder.leftIconView.setOnClickListener(onPortraitClick);
            holder.rightIconView.setOnLongClickListener(onPortraitLongClick);
            holder.leftIconView.setOnLongClickListener(onPortraitLongClick);
        }

        // The debounced listener filters rapid repeat taps before the warning click reaches the
        // item handler.
        holder.warning.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (getItemHandlerListener() != null) {
                    getItemHandlerListener().onWarningViewClick(position, data.getMessage(), v);
                }
            }
        });

    }


    /**
     * Binding order matters. The provider must inflate and fill the content before click events
     * can use the filled view. setViewVisibility resets the receipt views before
     * updateReadReceiptView turns some back on. Hidden tags return before the time and checkbox
     * steps.
     */
    @Override
    protected void bindView(View v, final int position, UIMessage data) {
        final ViewHolder viewHolder = (ViewHolder) v.getTag();
        View filledView = null;

        if (data == null) {
            return;
        }
        if (viewHolder == null) {
            RLog.e("MessageListAdapter", "view holder is null !");
            return;
        }

        IContainerItemProvider.MessageProvider provider;

        ProviderTag tag;
        // Messages needing evaluation are drawn by the shared evaluate provider, but their tag
        // still comes from the content's own class.
        if (getNeedEvaluate(data)) {
            provider = RongContext.getInstance().getEvaluateProvider();
            tag = RongContext.getInstance().getMessageProviderTag(data.getContent().getClass());

        } else if (RongContext.getInstance() == null
                || data == null
                || data.getContent() == null) {
            RLog.e("MessageListAdapter", "Message is null !");
            return;

        } else {
            provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());

            // Content with no registered provider falls back to the UnknownMessage provider and
            // tag; only when that is also missing is the row left unbound.
            if (provider == null) {
                provider = RongContext.getInstance().getMessageTemplate(UnknownMessage.class);
                tag = RongContext.getInstance().getMessageProviderTag(UnknownMessage.class);

            } else {
                tag = RongContext.getInstance().getMessageProviderTag(data.getContent().getClass());
            }

            if (provider == null) {
                RLog.e("MessageListAdapter", data.getObjectName() + " message provider not found !");
                return;
            }
        }

        // A missing tag aborts the bind after a log line, leaving the recycled row as it was.
        if (tag == null) {
            RLog.e("MessageListAdapter", "Can not find ProviderTag for " + data.getObjectName());
            return;
        }

        filledView = viewHolder.contentView.inflate(provider);

        provider.bindView(filledView, position, data);
        bindViewClickEvent(v, filledView, position, data);

        setViewVisibility(viewHolder, data, tag);

        // Read receipts are drawn only for the user's own messages that have not failed; a failed
        // message shows the warning icon from setViewVisibility instead.
        if (data.getMessageDirection() == Message.MessageDirection.SEND
                && data.getMessage().getSentStatus() != Message.SentStatus.FAILED) {
            updateReadReceiptView(filledView, viewHolder, data, position, tag);
        }

        // The countdown runs for messages flagged as destructing or carrying a positive destruct
        // time, in either direction.
        if (data.getContent().isDestruct() || data.getContent().getDestructTime() > 0) {
            updateCountDownView(viewHolder, v, position, data);
        }

        displayUserInfo(viewHolder, data);
        // Hidden rows skip the timestamp and the checkbox handling below, so their checked flag is
        // not touched here.
        if (tag.hide()) {
            viewHolder.time.setVisibility(View.GONE);
            return;
        }
        // The first row always shows its time. Later rows show it only when isShowChatTime, given
        // the previous item's sent time and the 3 * 60 spacing argument (180), says the gap
        // warrants it.
        if (!this.timeGone) {
            String date = RongDateUtils.getConversationFormatDate(data.getSentTime(), filledView.getContext());
            viewHolder.time.setText(date);

            if (position == 0) {
                viewHolder.time.setVisibility(View.VISIBLE);
            } else {
                UIMessage pre = getItem(position - 1);

                if (RongDateUtils.isShowChatTime(data.getSentTime(), pre.getSentTime(), 3 * 60)) {
                    viewHolder.time.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.time.setVisibility(View.GONE);
                }
            }
        }

        // The checkbox is made non-focusable and non-clickable so taps reach the row's toggle
        // listeners set in bindViewClickEvent, not the box itself.
        if (isShowCheckbox() && allowShowCheckButton(data.getMessage())) {
            viewHolder.checkboxLayout.setVisibility(View.VISIBLE);
            viewHolder.message_check.setChecked(data.isChecked());
            viewHolder.message_check.setFocusable(false);
            viewHolder.message_check.setClickable(false);

        } else {
            viewHolder.checkboxLayout.setVisibility(View.GONE);
            // Outside selection mode, or for a message that may not be checked, the flag is
            // cleared so an earlier selection is not carried into the checked set.
            data.setChecked(false);
        }
        // Notifying after every bind keeps the caller's enable state in step with the checked set,
        // even when a row's flag was just cleared above.
        if (messageCheckedChanged != null) {
            messageCheckedChanged.onCheckedEnable(getCheckedMessage().size() > 0);
        }
    }

    /**
     * Works out how many seconds remain before the message destructs, removes the row at once if
     * none remain, and otherwise shows the count. The delay is handed to DestructionTaskManager,
     * whose callbacks update the text and remove the row when time is up.
     */
    private void updateCountDownView(final ViewHolder holder, final View itemView, final int position, final UIMessage data) {
        MessageContent content = data.getContent();
        RLog.e("MessageContent", data.getObjectName());
        RLog.e("readTime", String.valueOf(data.getMessage().getReadTime()));
        // Runs when the message already has a read time or carries a destruct time; otherwise
        // nothing is drawn or scheduled.
        if (data.getMessage().getReadTime() > 0 || content.getDestructTime() > 0) {
            long startTime = 0;
            // The local clock is shifted by the client's delta time so it is comparable with the
            // message's sent and received times.
            long now = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();

            // Sent messages count from their sent time and received messages from their received
            // time.
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                startTime = data.getMessage().getSentTime();
            } else {
                startTime = data.getMessage().getReceivedTime();
            }
            // destructTime is in seconds and the elapsed milliseconds are divided by 1000 to
            // match. For example, with a 10-second destruct time and a message sent 4000 ms ago,
            // temp is 10 - 4 = 6, which becomes the delay. Only when no time has elapsed (now at or
            // before the reference time) is temp at least destructTime, and the delay the full time.
            long temp = content.getDestructTime() - (now - startTime) / 1000;
            if (temp < content.getDestructTime()) {
                delay = temp;
            } else {
                delay = content.getDestructTime();
            }
            RLog.e("delay", String.valueOf(delay));

            // Looks the row up by message id when it runs, because the row's position may have
            // changed since binding; a message already gone yields a negative index and nothing is
            // removed.
            final Runnable removeRow = new Runnable() {
                @Override
                public void run() {
                    int index = findPosition(data.getMessageId());
                    if (index >= 0) {
                        remove(index);
                        notifyDataSetChanged();
                    }
                }
            };
            // Posted rather than run directly, so the adapter's data changes after this bind
            // returns rather than during it.
            if (delay <= 0) {
                itemView.post(removeRow);
                return;
            }
            if (data.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                if (delay > 0) {
                    // The delay fills the format argument of the countdown string, and any bubble
                    // icon left on a recycled row is cleared.
                    String message = mContext.getResources().getString(cn.altalor.rce.kit.R.string.rc_time_count_down, delay);
                    holder.receiveTimeView.setText(message);
                    holder.receiveTimeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    Drawable bubble = mContext.getResources().getDrawable(cn.altalor.rce.kit.R.drawable.rc_count_down_message_bubble);
                    holder.receiveTimeView.setCompoundDrawablesWithIntrinsicBounds(bubble, null, null, null);
                    holder.receiveTimeView.setText(null);
                }

            } else {
                // A sent message shows the count only after it has been read; before that, the
                // bubble icon is shown with no text.
                if (delay > 0 && data.getSentStatus() == Message.SentStatus.READ) {
                    String message = mContext.getResources().getString(cn.altalor.rce.kit.R.string.rc_time_count_down, delay);
                    holder.sendTimeView.setText(message);
                    holder.sendTimeView.setCompoundDrawables(null, null, null, null);
                } else {
                    Drawable bubble = mContext.getResources().getDrawable(cn.altalor.rce.kit.R.drawable.rc_count_down_message_bubble);
                    holder.sendTimeView.setCompoundDrawablesWithIntrinsicBounds(bubble, null, null, null);
                    holder.sendTimeView.setText(null);
                }
            }
            // Marks the timestamp view with the message id so tick callbacks can tell whether this
            // row still shows the same message.
            holder.time.setTag(data.getMessage().getMessageId());
            // The destruction task is started only for received messages or sent messages already
            // read, so a sent, unread message keeps its bubble and has no timer.
            if (data.getSentStatus() == Message.SentStatus.READ || data.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                DestructionTaskManager.getInstance().createTask(data.getMessage(),
                        new DestructionTaskManager.OnOverTimeChangeListener() {
                            @Override
                            public void onOverTimeChanged(final int messageId, final long leftTime) {
                                RLog.e("onOverTimeChanged", String.valueOf(leftTime));
                                itemView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Ticks with no time left are ignored; removal is left to
                                        // onMessageDestruct. A tick for a message this recycled
                                        // row no longer shows fails the id check and is dropped.
                                        if (leftTime > 0) {
                                            Object obj = holder.time.getTag();
                                            int id = -1;
                                            if (obj != null) {
                                                // The tag is set from getMessageId, so an unboxing
                                                // cast to Integer matches what was stored; a row
                                                // never tagged keeps id -1 and ignores all ticks.
                                                id = (Integer) obj;
                                            }
                                            if (id == messageId) {
                                                String message = mContext.getResources().getString(cn.altalor.rce.kit.R.string.rc_time_count_down, leftTime);
                                                if (data.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                                                    holder.receiveTimeView.setText(message);
                                                    holder.receiveTimeView.setCompoundDrawables(null, null, null, null);
                                                } else {
                                                    holder.sendTimeView.setText(message);
                                                    holder.sendTimeView.setCompoundDrawables(null, null, null, null);
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onMessageDestruct(int messageId) {
                                itemView.post(removeRow);
                            }
                        }, delay, "chat_activity");
            }
        }
    }

    /**
     * Returns true for any content that is not text, image, voice, contact card, location or
     * sight.
     */
    private boolean isDestructMessage(MessageContent content) {
        return !(content instanceof TextMessage) && !(content instanceof ImageMessage)
                && !(content instanceof VoiceMessage) && !(content instanceof ContactMessage)
                && !(content instanceof LocationMessage) && !(content instanceof SightMessage);
    }

    /**
     * The name falls back from the message's attached UserInfo, to the user cache, to the raw
     * sender id. In group chats, a group nickname replaces the name whenever a group user record
     * exists.
     */
    private void displayUserInfo(ViewHolder holder, final UIMessage data) {
        UserInfo userInfo = data.getUserInfo();

        if (userInfo == null) {
            // In public-service chats a message whose sender is the service itself gets no
            // UserInfo, so the service profile path below supplies its portrait.
            if (data.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE)
                    || data.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                if (data.getTargetId().equals(data.getSenderUserId())) {
                    userInfo = null;
                } else {
                    userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                }
            } else {
                userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
            }
        }

        String name;
        String portaitUrl = null;

        if (userInfo != null) {
            name = userInfo.getName();

            if (userInfo.getPortraitUri() != null) {
                portaitUrl = userInfo.getPortraitUri().toString();
            }

            if (data.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                GroupUserInfo groupUserInfo = RongUserInfoManager.getInstance().getGroupUserInfo(data.getTargetId(), data.getSenderUserId());

                if (groupUserInfo != null) {
                    name = groupUserInfo.getNickname();
                }
            }

        } else {
            name = data.getSenderUserId();

            if (data.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)
                    || data.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
                if (data.getTargetId().equals(data.getSenderUserId())) {
                    // The service profile is read from cache only, keyed by target id and
                    // conversation type; a cache miss leaves the portrait null.
                    ConversationKey key = ConversationKey.obtain(data.getTargetId(), data.getConversationType());
                    PublicServiceProfile profile = RongContext.getInstance().getPublicServiceInfoFromCache(key.getKey());

                    if (profile != null && profile.getPortraitUri() != null) {
                        portaitUrl = profile.getPortraitUri().toString();
                    }
                }
            }
        }

        holder.nameView.setText(name);
        // Both avatars get the same URL and radius; setViewVisibility decides which side is
        // visible.
        holder.leftIconView.setCornerRadius((int) RongContext.getInstance().getResources().getDimension(cn.altalor.rce.kit.R.dimen.callkit_dimen_size_13));
        holder.rightIconView.setCornerRadius((int) RongContext.getInstance().getResources().getDimension(cn.altalor.rce.kit.R.dimen.callkit_dimen_size_13));
        holder.rightIconView.setAvatar(portaitUrl, 0);
        holder.leftIconView.setAvatar(portaitUrl, 0);
    }

    /**
     * Every view this sets is driven by the tag and the message, so a recycled row carries no
     * state from the last message. Send-state indicators are hidden first and shown again only for
     * the matching status.
     */
    private void setViewVisibility(ViewHolder holder, UIMessage data, ProviderTag tag) {

        // Hidden messages collapse the whole item with zero padding. Visible ones restore 8 dp
        // horizontal and 6 dp vertical padding, converted by dip2px.
        if (tag.hide()) {
            holder.contentView.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.leftIconView.setVisibility(View.GONE);
            holder.rightIconView.setVisibility(View.GONE);
            holder.layoutItem.setVisibility(View.GONE);
            holder.layoutItem.setPadding(0, 0, 0, 0);

        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.layoutItem.setVisibility(View.VISIBLE);
            holder.layoutItem.setPadding(RongUtils.dip2px(8), RongUtils.dip2px(6), RongUtils.dip2px(8), RongUtils.dip2px(6));
        }

        if (!tag.showPortrait()) {
            holder.leftIconView.setVisibility(View.GONE);
            holder.rightIconView.setVisibility(View.GONE);
        }

        // All three receipt views are hidden here; updateReadReceiptView, called after this, shows
        // the one that applies.
        holder.progressBar.setVisibility(View.GONE);
        holder.warning.setVisibility(View.GONE);
        holder.readReceipt.setVisibility(View.GONE);
        holder.readReceiptRequest.setVisibility(View.GONE);
        holder.readReceiptStatus.setVisibility(View.GONE);

        // Sending shows the progress bar only if the tag allows progress, and failure shows the
        // warning only if the tag allows warnings. Other statuses leave both hidden.
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            if (data.getSentStatus() == Message.SentStatus.SENDING && tag.showProgress()) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else if (data.getSentStatus() == Message.SentStatus.FAILED && tag.showWarning()) {
                holder.warning.setVisibility(View.VISIBLE);
            } else if (data.getSentStatus() == Message.SentStatus.SENT) {
                holder.progressBar.setVisibility(View.GONE);
                holder.warning.setVisibility(View.GONE);
            }

            if (tag.showPortrait()) {
                holder.rightIconView.setVisibility(View.VISIBLE);
                holder.leftIconView.setVisibility(View.GONE);
            }

            // Sent messages align right unless the tag centres them. Centred content also loses
            // its container background.
            if (!tag.centerInHorizontal()) {
                setGravity(holder.layout, Gravity.RIGHT);
                holder.contentView.containerViewRight();
                holder.nameView.setGravity(Gravity.RIGHT);
            } else {
                setGravity(holder.layout, Gravity.CENTER);
                holder.contentView.containerViewCenter();
                holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.contentView.setBackgroundColor(Color.TRANSPARENT);
            }

            // The sender's own name is never shown, and the send-side countdown view appears only
            // for content flagged as destructing.
            holder.nameView.setVisibility(View.GONE);
            holder.receiveTimeView.setVisibility(View.GONE);
            if (data.getContent().isDestruct()) {
                holder.sendTimeView.setVisibility(View.VISIBLE);
            } else {
                holder.sendTimeView.setVisibility(View.GONE);
            }
        } else { // 消息方向接收

            if (tag.showPortrait()) {
                holder.rightIconView.setVisibility(View.GONE);
                holder.leftIconView.setVisibility(View.VISIBLE);
            }

            if (!tag.centerInHorizontal()) {
                setGravity(holder.layout, Gravity.LEFT);
                holder.contentView.containerViewLeft();
                holder.nameView.setGravity(Gravity.LEFT);
            } else {
                setGravity(holder.layout, Gravity.CENTER);
                holder.contentView.containerViewCenter();
                holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.contentView.setBackgroundColor(Color.TRANSPARENT);
            }

            // A received message shows the sender's name only in multi-party chats whose tag shows
            // summaries with names, and never in public-service chats.
            if (data.getConversationType() != Conversation.ConversationType.PRIVATE
                    && data.getConversationType() != Conversation.ConversationType.ENCRYPTED) {
                if (tag.showSummaryWithName()) {
                    if (data.getConversationType() == Conversation.ConversationType.PUBLIC_SERVICE
                            || data.getConversationType() == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
                        holder.nameView.setVisibility(View.GONE);
                    } else {
                        holder.nameView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }
            } else {
                holder.nameView.setVisibility(View.GONE);
            }
            holder.sendTimeView.setVisibility(View.GONE);
            // The receive-side countdown view also appears for content with a positive destruct
            // time, which matches the condition bindView uses to start the countdown.
            if (data.getContent().isDestruct() || data.getContent().getDestructTime() > 0) {
                holder.receiveTimeView.setVisibility(View.VISIBLE);
            } else {
                holder.receiveTimeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One-to-one chats show a read or unread label from the sent status. Group and discussion
     * chats show either a request button or an unread count from the read-receipt info. Click
     * listeners on the request and status views are set on every call, whichever view ended up
     * visible.
     */
    private void updateReadReceiptView(View filledView, final ViewHolder holder, final UIMessage data, int position, ProviderTag tag) {
        boolean mReadReceipt = false;
        long destructTime = data.getContent().getDestructTime();
        // The window is in seconds and compared with milliseconds below: 120 s normally, 10 s for
        // destructing content.
        int readLimitTime = 120;
        if (destructTime > 0) {
            readLimitTime = 10;
        }
        // A missing rc_read_receipt boolean resource is treated as receipts off.
        try {
            mReadReceipt = mContext.getResources().getBoolean(cn.altalor.rce.kit.R.bool.rc_read_receipt);
        } catch (Resources.NotFoundException e) {
            mReadReceipt = false;
            RceLog.e(TAG, "rc_read_receipt not configure in rc_config.xml");
            e.printStackTrace();
        }

        // Receipts need both the resource flag and the kit to enable them for this conversation
        // type.
        if (mReadReceipt && RongContext.getInstance().isReadReceiptConversationType(data.getConversationType())) {
            final boolean msgIsSent = data.getMessageDirection().equals(Message.MessageDirection.SEND);
            if (msgIsSent) {
                if (data.getConversationType().equals(Conversation.ConversationType.PRIVATE)
                        || data.getConversationType() == Conversation.ConversationType.ENCRYPTED) {
                    if (data.getContent() != null) {
                        // The tag is read again from the content's own class, so the private label
                        // follows that tag's showReadState.
                        tag = RongContext.getInstance().getMessageProviderTag(data.getContent().getClass());
                    }
                    // Messages whose sender id matches the file-transfer robot id get no label.
                    if (tag != null
                            && tag.showReadState()
                            && !data.getSenderUserId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                        // Only READ and SENT statuses show a label; any other status leaves it
                        // hidden.
                        holder.readReceipt.setVisibility(View.GONE);
                        if (data.getSentStatus().equals(Message.SentStatus.READ)) {
                            holder.readReceipt.setVisibility(View.VISIBLE);
                            holder.readReceipt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.readReceipt.setText(filledView.getResources().getString(cn.altalor.rce.kit.R.string.rce_read_receipt_private_read));
                            holder.readReceipt.setTextColor(filledView.getContext().getResources().getColor(cn.altalor.rce.kit.R.color.color_gray_text));
                        } else if (data.getSentStatus().equals(Message.SentStatus.SENT)) {
                            holder.readReceipt.setVisibility(View.VISIBLE);
                            holder.readReceipt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.readReceipt.setText(filledView.getResources().getString(cn.altalor.rce.kit.R.string.rce_read_receipt_private_unread));
                            holder.readReceipt.setTextColor(filledView.getContext().getResources().getColor(cn.altalor.rce.kit.R.color.rc_read_receipt_status));
                        }
                    }
                } else if (data.getConversationType().equals(Conversation.ConversationType.GROUP)
                        || data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                    boolean isReadReceiptState = allowReadReceiptRequest(data.getMessage());
                    if (isReadReceiptState && !TextUtils.isEmpty(data.getUId())) {
                        boolean isLatestMessage = true;

                        // A message counts as latest when no later row in the list was sent by the
                        // user; received rows after it do not matter.
                        for (int i = position + 1; i < getCount(); i++) {
                            if (getItem(i).getMessageDirection() == Message.MessageDirection.SEND) {
                                isLatestMessage = false;
                                break;
                            }
                        }
                        final long now = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
                        final long diff = now - data.getSentTime();
                        // The request button appears only for the latest sent message, inside the
                        // time window, before any request was made. For example, a message sent 90
                        // s ago has diff 90000, which is under 120000, so it shows; with
                        // destructing content the limit is 10000.
                        if (diff < readLimitTime * 1000 && isLatestMessage
                                && (data.getReadReceiptInfo() == null || !data.getReadReceiptInfo().isReadReceiptMessage())) {
                            holder.readReceiptRequest.setVisibility(View.VISIBLE);
                            holder.readReceiptRequest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.readReceiptRequest.setText(filledView.getResources().getString(cn.altalor.rce.kit.R.string.rce_read_receipt_request_unread_number));
                            holder.readReceiptStatus.setTextColor(filledView.getContext().getResources().getColor(cn.altalor.rce.kit.R.color.rc_read_receipt_status));

                        } else if (data.getReadReceiptInfo() != null && data.getReadReceiptInfo().isReadReceiptMessage()) {
                            HashMap<String, Long> receiptRespondUsers = data.getReadReceiptInfo().getRespondUserIdList();
                            holder.readReceiptStatus.setVisibility(View.VISIBLE);
                            // The status view is marked with the message it shows, so a late count
                            // for a message this recycled row no longer shows is dropped.
                            holder.readReceiptStatus.setTag(data.getMessageId());
                            // With no respondents, the whole stored member count is reported
                            // unread.
                            if (receiptRespondUsers == null || receiptRespondUsers.size() == 0) {
                                holder.readReceiptStatus.setText(String.format(filledView.getResources().getString(cn.altalor.rce.kit.R.string.rce_read_receipt_unread_number), memberCount));
                                holder.readReceiptStatus.setTextColor(filledView.getContext().getResources().getColor(cn.altalor.rce.kit.R.color.rc_read_receipt_status));
                            } else {
                                ArrayList<String> userIds = new ArrayList<>(receiptRespondUsers.keySet());
                                // The respondents' ids are counted against the group, and that
                                // count is subtracted from memberCount on the UI thread. For
                                // example, memberCount 9 with 3 counted gives 6 unread, and 0
                                // unread shows all read and disables clicks.
                                GroupTask.getInstance().membersCountInGroup(data.getTargetId(), userIds, new SimpleResultCallback<Integer>() {
                                    @Override
                                    public void onSuccessOnUiThread(Integer value) {
                                        if (!Integer.valueOf(data.getMessageId()).equals(holder.readReceiptStatus.getTag())) {
                                            return;
                                        }
                                        int mCount = memberCount - value;
                                        if (mCount == 0) {
                                            holder.readReceiptStatus.setText(filledView.getResources().getString(cn.altalor.rce.kit.R.string.rce_read_receipt_all_read));
                                            holder.readReceiptStatus.setTextColor(filledView.getContext().getResources().getColor(cn.altalor.rce.kit.R.color.color_gray_text));
                                            holder.readReceiptStatus.setClickable(false);
                                        } else {
                                            holder.readReceiptStatus.setText(String.format(filledView.getResources().getString(cn.altalor.rce.kit.R.string.rce_read_receipt_unread_number), mCount));
                                            holder.readReceiptStatus.setTextColor(filledView.getContext().getResources().getColor(cn.altalor.rce.kit.R.color.rc_read_receipt_status));
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
        // A successful request marks the message's receipt info, creating it if absent, so later
        // binds take the status branch. The status starts at the full member count, or all read
        // when memberCount is 0. Errors are only logged and the button stays.
        holder.readReceiptRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                RongIMClient.getInstance().sendReadReceiptRequest(data.getMessage(), new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        ReadReceiptInfo readReceiptInfo = data.getReadReceiptInfo();
                        if (readReceiptInfo == null) {
                            readReceiptInfo = new ReadReceiptInfo();
                            data.setReadReceiptInfo(readReceiptInfo);
                        }
                        readReceiptInfo.setIsReadReceiptMessage(true);
                        if (memberCount == 0) {
                            holder.readReceiptStatus.setText(v.getResources().getString(cn.altalor.rce.kit.R.string.rce_read_receipt_all_read));
                            holder.readReceiptStatus.setTextColor(v.getContext().getResources().getColor(cn.altalor.rce.kit.R.color.color_gray_text));
                            holder.readReceiptStatus.setClickable(false);
                        } else {
                            holder.readReceiptStatus.setText(String.format(v.getResources().getString(cn.altalor.rce.kit.R.string.rce_read_receipt_unread_number), memberCount));
                            holder.readReceiptStatus.setTextColor(v.getContext().getResources().getColor(cn.altalor.rce.kit.R.color.rc_read_receipt_status));
                        }
                        holder.readReceiptRequest.setVisibility(View.GONE);
                        holder.readReceiptStatus.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        RLog.e(TAG, "sendReadReceiptRequest failed, errorCode = " + errorCode);
                    }
                });
            }
        });
        // Tapping the status is passed to the item handler, if one is set, with the bound message.
        holder.readReceiptStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemHandlerListener() != null) {
                    getItemHandlerListener().onReadReceiptStateClick(data.getMessage());
                }
            }
        });
    }

    /**
     * Pads the three receipt views once per created row: no left padding, the dimen_size_20 value
     * on top, and dimen_size_4 on the right and bottom.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View result = super.newView(context, position, group);
        ViewHolder holder = (ViewHolder) result.getTag();

        holder.readReceiptRequest.setPadding(
                0,
                (int) result.getResources().getDimension(cn.altalor.rce.kit.R.dimen.rce_dimen_size_20),
                (int) result.getResources().getDimension(cn.altalor.rce.kit.R.dimen.rce_dimen_size_4),
                (int) result.getResources().getDimension(cn.altalor.rce.kit.R.dimen.rce_dimen_size_4));
        holder.readReceiptStatus.setPadding(
                0,
                (int) result.getResources().getDimension(cn.altalor.rce.kit.R.dimen.rce_dimen_size_20),
                (int) result.getResources().getDimension(cn.altalor.rce.kit.R.dimen.rce_dimen_size_4),
                (int) result.getResources().getDimension(cn.altalor.rce.kit.R.dimen.rce_dimen_size_4));
        holder.readReceipt.setPadding(
                0,
                (int) result.getResources().getDimension(cn.altalor.rce.kit.R.dimen.rce_dimen_size_20),
                (int) result.getResources().getDimension(cn.altalor.rce.kit.R.dimen.rce_dimen_size_4),
                (int) result.getResources().getDimension(cn.altalor.rce.kit.R.dimen.rce_dimen_size_4));

        return result;
    }

    /**
     * Null message or content rules out a request. Otherwise text, voice, any media content,
     * location, group notice, the two sticker object names, and content whose MessageTag value is
     * "RC:CardMsg" qualify.
     */
    @Override
    public boolean allowReadReceiptRequest(Message message) {
        if (message == null) return false;
        MessageContent content = message.getContent();
        if (content == null) return false;
        Class mClass = content.getClass();
        MessageTag mMessageTag = (MessageTag) mClass.getAnnotation(MessageTag.class);
        String typeIdentifier = mMessageTag != null ? mMessageTag.value() : null;
        return content instanceof TextMessage ||
                        content instanceof VoiceMessage ||
                        content instanceof MediaMessageContent ||
                        content instanceof LocationMessage ||
                        "RC:CardMsg".equals(typeIdentifier) ||
                        message.getObjectName().equals(StickerModule.stickerEmojiMessage) ||
                        message.getObjectName().equals(StickerModule.stickerMessage) ||
                        content instanceof GroupNoticeMessage
        ;
    }

    /**
     * Notification, group-change, group-notify, recall and real-time-location-join content and the
     * red-packet open object name return false. Everything else returns true, including a null
     * message, null content, or any exception raised while checking.
     */
    @Override
    protected boolean allowShowCheckButton(Message message) {
        if (message != null) {
            try {
                MessageContent content = message.getContent();
                if (content != null) {
                    if (content instanceof InformationNotificationMessage ||
                            content instanceof GroupMemberChangedNotifyMessage ||
                            content instanceof GroupNotifyMessage ||
                            message.getObjectName().equals(RedpacketModule.jrmfOpenMessage) ||
                            content instanceof RecallNotificationMessage||
                            content instanceof RealTimeLocationJoinMessage) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return true;
    }


}
