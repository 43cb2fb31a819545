package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

/**
 * Stand-in for the IM SDK's image message content: the local image and its thumbnail.
 */
@MessageTag("RC:ImageMsg")
public class ImageMessage extends MediaMessageContent {

    private Uri thumUri;

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.setLocalPath(localUri);
        return message;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    @Override
    public byte[] encode() {
        return encodeJson("thumUri", thumUri, "localPath", getLocalPath());
    }
}
