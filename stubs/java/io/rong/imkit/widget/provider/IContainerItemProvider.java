package io.rong.imkit.widget.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM UI kit's row provider: makes and binds the view of one kind of list item.
 */
public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    /**
     * Draws the content of one message type (named by the subclass's ProviderTag) inside a
     * message row, gives its one-line summary for the conversation list and handles taps on it.
     */
    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public final void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (K) data.getContent(), data);
        }

        public abstract void bindView(View v, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(Context context, K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        /**
         * Offers to delete the message.
         */
        public void onItemLongClick(final View view, int position, K content, final UIMessage message) {
            final Context context = view.getContext();
            new AlertDialog.Builder(context)
                    .setItems(new String[]{context.getString(R.string.rc_dialog_item_message_delete)}, (dialog, which) ->
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null))
                    .show();
        }
    }
}
