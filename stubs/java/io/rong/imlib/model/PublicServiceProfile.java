package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for the IM SDK's public service account profile: the account id and its portrait.
 */
public class PublicServiceProfile {

    private final String targetId;
    private final Uri portraitUri;

    public PublicServiceProfile(String targetId, Uri portraitUri) {
        this.targetId = targetId;
        this.portraitUri = portraitUri;
    }

    public String getTargetId() {
        return targetId;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
