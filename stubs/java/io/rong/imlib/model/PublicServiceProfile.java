package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for the IM SDK's public service account profile: the account's portrait.
 */
public class PublicServiceProfile {

    private Uri portraitUri;

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
