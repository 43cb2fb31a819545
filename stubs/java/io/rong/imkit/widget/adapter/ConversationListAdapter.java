package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

/**
 * Stand-in for the IM UI kit's conversation list adapter: one row a conversation with portrait,
 * title, time, latest message (or draft) and unread badge. A portrait tap goes to the app's
 * listener, else counts as a tap on the row.
 */
public class ConversationListAdapter extends BaseAdapter<UIConversation> {

    /** The views of one conversation row. */
    public class ViewHolder {
        public AsyncImageView leftImageView;
        public TextView title;
        public TextView time;
        public TextView content;
        public ImageView unReadMsgCountIcon;
        public TextView unReadMsgCount;
    }

    public ConversationListAdapter(Context context) {
        super(context);
    }

    /**
     * The row of the conversation, or -1.
     */
    public int findPosition(Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < mList.size(); i++) {
            UIConversation item = mList.get(i);
            if (item.getConversationType() == type && TextUtils.equals(item.getConversationTargetId(), targetId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, group, false);
        ViewHolder holder = new ViewHolder();
        holder.leftImageView = view.findViewById(R.id.rc_left);
        holder.title = view.findViewById(R.id.rc_conversation_title);
        holder.time = view.findViewById(R.id.rc_conversation_time);
        holder.content = view.findViewById(R.id.rc_conversation_content);
        holder.unReadMsgCountIcon = view.findViewById(R.id.rc_unread_message_icon);
        holder.unReadMsgCount = view.findViewById(R.id.rc_unread_message);
        view.setTag(holder);
        return view;
    }

    /**
     * A draft replaces the latest message's summary; more than 99 unread show as "99+".
     */
    @Override
    protected void bindView(View v, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.leftImageView.setAvatar(data.getIconUrl() != null ? data.getIconUrl().toString() : null, R.drawable.rc_default_portrait);
        holder.leftImageView.setOnClickListener(view -> {
            RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
            if (listener == null || !listener.onConversationPortraitClick(view.getContext(),
                    data.getConversationType(), data.getConversationTargetId())) {
                ListView list = (ListView) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
            }
        });
        holder.title.setText(data.getUIConversationTitle());
        holder.time.setText(data.getUIConversationTime() > 0
                ? RongDateUtils.getConversationFormatDate(data.getUIConversationTime(), v.getContext()) : "");
        if (!TextUtils.isEmpty(data.getDraft())) {
            holder.content.setText(v.getContext().getString(R.string.rc_message_content_draft, data.getDraft()));
        } else {
            holder.content.setText(data.getConversationContent());
        }
        int unread = data.getUnReadMessageCount();
        int badge = unread > 0 ? View.VISIBLE : View.GONE;
        holder.unReadMsgCountIcon.setVisibility(badge);
        holder.unReadMsgCount.setVisibility(badge);
        holder.unReadMsgCount.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }
}
