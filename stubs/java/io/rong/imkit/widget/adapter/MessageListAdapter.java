package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Stand-in for the IM UI kit's message list adapter: one row a message, with the time header,
 * the sender's portrait and name, the content drawn by the provider registered for its type, the
 * sent status and, in multi-select mode, a checkbox.
 */
public class MessageListAdapter extends BaseAdapter<UIMessage> {

    /** Told whether any row is checked whenever the checked rows may have changed. */
    public interface OnMessageCheckedChanged {
        void onCheckedEnable(boolean enable);
    }

    /** Handles taps on a row's failed-send warning and on its read-receipt state. */
    public interface OnItemHandlerListener {
        void onWarningViewClick(int position, Message data, View v);

        void onReadReceiptStateClick(Message message);
    }

    /** The views of one message row. */
    public class ViewHolder {
        public AsyncImageView leftIconView;
        public AsyncImageView rightIconView;
        public TextView nameView;
        public ProviderContainerView contentView;
        public ProgressBar progressBar;
        public ImageView warning;
        public TextView readReceipt;
        public TextView readReceiptRequest;
        public TextView readReceiptStatus;
        public ViewGroup layout;
        public View layoutItem;
        public TextView time;
        public TextView sendTimeView;
        public TextView receiveTimeView;
        public View checkboxLayout;
        public CheckBox message_check;
    }

    /** When set, rows show no time header. */
    protected boolean timeGone;
    private boolean showCheckbox;
    private OnMessageCheckedChanged messageCheckedChanged;
    private OnItemHandlerListener itemHandlerListener;

    public MessageListAdapter(Context context) {
        super(context);
    }

    public void setMessageCheckedChanged(OnMessageCheckedChanged messageCheckedChanged) {
        this.messageCheckedChanged = messageCheckedChanged;
    }

    public OnItemHandlerListener getItemHandlerListener() {
        return itemHandlerListener;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    /**
     * Turns multi-select mode on or off; leaving it unchecks every row.
     */
    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
        if (!showCheckbox) {
            for (UIMessage message : mList) {
                message.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public List<Message> getCheckedMessage() {
        List<Message> checked = new ArrayList<>();
        for (UIMessage message : mList) {
            if (message.isChecked()) {
                checked.add(message.getMessage());
            }
        }
        return checked;
    }

    /**
     * The row of the message with this id, or -1.
     */
    public int findPosition(int messageId) {
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Public-service answers are drawn by the evaluate provider, when one is registered, so the
     * user can rate them.
     */
    public boolean getNeedEvaluate(UIMessage data) {
        Conversation.ConversationType type = data.getConversationType();
        return RongContext.getInstance().getEvaluateProvider() != null
                && data.getMessageDirection() == Message.MessageDirection.RECEIVE
                && (type == Conversation.ConversationType.PUBLIC_SERVICE || type == Conversation.ConversationType.APP_PUBLIC_SERVICE);
    }

    /**
     * Whether the sender may ask the group to confirm reading this message.
     */
    public boolean allowReadReceiptRequest(Message message) {
        return message != null && message.getContent() instanceof TextMessage;
    }

    /**
     * Whether the message may be checked in multi-select mode.
     */
    protected boolean allowShowCheckButton(Message message) {
        return message != null;
    }

    protected void setGravity(View view, int gravity) {
        if (view instanceof LinearLayout) {
            ((LinearLayout) view).setGravity(gravity);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.leftIconView = view.findViewById(R.id.rc_left);
        holder.rightIconView = view.findViewById(R.id.rc_right);
        holder.nameView = view.findViewById(R.id.rc_title);
        holder.contentView = view.findViewById(R.id.rc_content);
        holder.progressBar = view.findViewById(R.id.rc_progress);
        holder.warning = view.findViewById(R.id.rc_warning);
        holder.readReceipt = view.findViewById(R.id.rc_read_receipt);
        holder.readReceiptRequest = view.findViewById(R.id.rc_read_receipt_request);
        holder.readReceiptStatus = view.findViewById(R.id.rc_read_receipt_state);
        holder.layout = view.findViewById(R.id.rc_layout);
        holder.layoutItem = view.findViewById(R.id.rc_layout_item);
        holder.time = view.findViewById(R.id.rc_time);
        holder.sendTimeView = view.findViewById(R.id.rc_send_time);
        holder.receiveTimeView = view.findViewById(R.id.rc_receive_time);
        holder.checkboxLayout = view.findViewById(R.id.rc_checkbox_layout);
        holder.message_check = view.findViewById(R.id.rc_checkbox);
        view.setTag(holder);
        return view;
    }

    /**
     * Fills the row: content through its provider (UnknownMessage's when the type has none),
     * which handles taps on it, portrait and name of the sender, alignment by direction, sending
     * progress or failure, the time header when the previous message is more than three minutes
     * older, and the checkbox.
     */
    @Override
    protected void bindView(View v, int position, UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        RongContext context = RongContext.getInstance();
        Class<?> type = data.getContent().getClass();
        IContainerItemProvider.MessageProvider provider = context.getMessageTemplate(data.getContent().getClass());
        if (provider == null) {
            type = UnknownMessage.class;
            provider = context.getMessageTemplate(UnknownMessage.class);
        }
        ProviderTag tag = context.getMessageProviderTag(type);
        if (provider == null || tag == null) {
            return;
        }
        final IContainerItemProvider.MessageProvider itemProvider = provider;
        View content = holder.contentView.inflate(provider);
        provider.bindView(content, position, data);
        content.setOnClickListener(view -> itemProvider.onItemClick(view, position, data.getContent(), data));
        content.setOnLongClickListener(view -> {
            itemProvider.onItemLongClick(view, position, data.getContent(), data);
            return true;
        });

        boolean sent = data.getMessageDirection() == Message.MessageDirection.SEND;
        int row = tag.hide() ? View.GONE : View.VISIBLE;
        holder.layoutItem.setVisibility(row);
        holder.leftIconView.setVisibility(tag.showPortrait() && !sent ? row : View.GONE);
        holder.rightIconView.setVisibility(tag.showPortrait() && sent ? row : View.GONE);
        UserInfo user = data.getUserInfo() != null ? data.getUserInfo()
                : RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
        String portrait = user != null && user.getPortraitUri() != null ? user.getPortraitUri().toString() : null;
        (sent ? holder.rightIconView : holder.leftIconView).setAvatar(portrait, R.drawable.rc_default_portrait);
        holder.nameView.setText(user != null ? user.getName() : data.getSenderUserId());
        holder.nameView.setVisibility(!sent && tag.showSummaryWithName()
                && data.getConversationType() != Conversation.ConversationType.PRIVATE ? View.VISIBLE : View.GONE);

        int gravity = tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.RIGHT : Gravity.LEFT;
        setGravity(holder.layout, gravity);
        holder.nameView.setGravity(gravity);
        if (tag.centerInHorizontal()) {
            holder.contentView.containerViewCenter();
        } else if (sent) {
            holder.contentView.containerViewRight();
        } else {
            holder.contentView.containerViewLeft();
        }

        Message.SentStatus status = data.getSentStatus();
        holder.progressBar.setVisibility(sent && status == Message.SentStatus.SENDING && tag.showProgress() ? View.VISIBLE : View.GONE);
        holder.warning.setVisibility(sent && status == Message.SentStatus.FAILED && tag.showWarning() ? View.VISIBLE : View.GONE);
        // This stub always hides the read-receipt views here, unlike the IM UI kit, which can show
        // a sent message's read state or read-receipt request when read receipts are enabled for
        // that conversation type.
        holder.readReceipt.setVisibility(View.GONE);
        holder.readReceiptRequest.setVisibility(View.GONE);
        holder.readReceiptStatus.setVisibility(View.GONE);
        holder.sendTimeView.setVisibility(View.GONE);
        holder.receiveTimeView.setVisibility(View.GONE);

        boolean showTime = !timeGone && !tag.hide() && (position == 0
                || RongDateUtils.isShowChatTime(data.getSentTime(), getItem(position - 1).getSentTime(), 180));
        holder.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        holder.time.setText(RongDateUtils.getConversationFormatDate(data.getSentTime(), v.getContext()));

        boolean checkable = showCheckbox && allowShowCheckButton(data.getMessage());
        holder.checkboxLayout.setVisibility(checkable ? View.VISIBLE : View.GONE);
        holder.message_check.setChecked(checkable && data.isChecked());
        if (messageCheckedChanged != null) {
            messageCheckedChanged.onCheckedEnable(getCheckedMessage().size() > 0);
        }
    }
}
