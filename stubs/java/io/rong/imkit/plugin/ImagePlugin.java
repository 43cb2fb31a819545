package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.R;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

/**
 * Stand-in for the IM UI kit's picture plugin: picks an image and sends it as an image message.
 */
public class ImagePlugin extends MediaPluginModule {

    private static final int REQUEST_IMAGE = 0x31;

    public ImagePlugin() {
        super(R.drawable.rc_ext_plugin_image, R.string.rc_plugins_image, REQUEST_IMAGE);
    }

    @Override
    protected Intent obtainIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    @Override
    protected MessageContent obtainContent(Context context, Uri uri) {
        return ImageMessage.obtain(uri, uri);
    }
}
