package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;

import cn.altalor.rce.kit.R;

/**
 * Image view of the moment screens; loads through the IM kit's AsyncImageView.
 */
public class AsyncImageView extends io.rong.imkit.widget.AsyncImageView {

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image at the URI (http, content or file), with a placeholder until it has
     * loaded and when it cannot be loaded.
     */
    public void displayImage(String uri) {
        setAvatar(uri, R.drawable.rcm_image_placeholder);
    }
}
