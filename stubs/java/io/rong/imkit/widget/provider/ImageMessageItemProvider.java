/*
 * Shows an image message as its thumbnail (else its local file, else a placeholder), summarises it
 * with a fixed string, and on tap opens the local file in an installed image viewer.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.ImageMessage;

/**
 * Stand-in for the IM UI kit's image message provider: the thumbnail, opened full size in an
 * image viewer on tap.
 */
@ProviderTag(messageContent = ImageMessage.class, showReadState = true)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, group, false);
    }

    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        Uri thumb = content.getThumUri() != null ? content.getThumUri() : content.getLocalPath();
        ((AsyncImageView) v).setAvatar(thumb != null ? thumb.toString() : null, R.drawable.rc_image_placeholder);
    }

    @Override
    public Spannable getContentSummary(Context context, ImageMessage data) {
        return new SpannableString(context.getString(R.string.rc_message_content_image));
    }

    /**
     * Opens the local image in the viewer the device offers.
     */
    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        Uri image = content.getLocalPath();
        if (image == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(image, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
            view.getContext().startActivity(intent);
        }
    }
}
