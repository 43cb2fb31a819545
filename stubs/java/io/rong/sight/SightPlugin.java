package io.rong.sight;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.plugin.MediaPluginModule;
import io.rong.imlib.model.MessageContent;
import io.rong.message.SightMessage;

/**
 * Stand-in for the IM UI kit's short video ("sight") plugin: records a video with the camera app
 * and sends it as a sight message with its length in seconds.
 */
public class SightPlugin extends MediaPluginModule {

    private static final int REQUEST_SIGHT = 0x32;

    public SightPlugin() {
        super(R.drawable.rc_ext_plugin_sight, R.string.rc_plugins_sight, REQUEST_SIGHT);
    }

    @Override
    protected Intent obtainIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    @Override
    protected MessageContent obtainContent(Context context, Uri uri) {
        int seconds = 0;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, uri);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            seconds = millis != null ? (int) (Long.parseLong(millis) / 1000) : 0;
        } catch (IOException | RuntimeException e) {
            RLog.e("SightPlugin", "cannot read the video length: " + e.getMessage());
        }
        return SightMessage.obtain(uri, null, seconds);
    }
}
