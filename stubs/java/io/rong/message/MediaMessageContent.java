package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's base of file-backed contents: the local file.
 */
public class MediaMessageContent extends MessageContent {

    private Uri localPath;

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }
}
