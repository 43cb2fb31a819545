package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

/**
 * Stand-in for the IM SDK's short video ("sight") message content: the local video, its
 * duration in seconds and its thumbnail.
 */
@MessageTag("RC:SightMsg")
public class SightMessage extends MediaMessageContent {

    private int duration;
    private Uri thumbUri;

    public static SightMessage obtain(Uri localUri, Uri thumbUri, int duration) {
        SightMessage message = new SightMessage();
        message.setLocalPath(localUri);
        message.thumbUri = thumbUri;
        message.duration = duration;
        return message;
    }

    public int getDuration() {
        return duration;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    @Override
    public byte[] encode() {
        return encodeJson("localPath", getLocalPath(), "thumbUri", thumbUri, "duration", duration);
    }
}
