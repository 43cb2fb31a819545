package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

/**
 * Stand-in for the IM UI kit's fallback provider: any content with no provider of its own is
 * shown as a centred note naming its type.
 */
@ProviderTag(messageContent = UnknownMessage.class, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false)
public class UnknownMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_notification_message, group, false);
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        ((TextView) v).setText(getContentSummary(v.getContext(), content));
    }

    @Override
    public Spannable getContentSummary(Context context, MessageContent data) {
        return new SpannableString(context.getString(R.string.rc_message_unknown, data.getObjectName()));
    }

    /**
     * The kit cannot open a content it does not know; a tap leaves it as it is.
     */
    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
    }
}
