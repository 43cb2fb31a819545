package io.rong.message;

import android.net.Uri;

import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's location message content: a point, its place name and a map image.
 */
@MessageTag("RC:LocationMsg")
@DestructionTag(destructionFlag = DestructionTag.FLAG_COUNT_DOWN_WHEN_VISIBLE)
public class LocationMessage extends MessageContent {

    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        message.imgUri = imgUri;
        return message;
    }

    @Override
    public byte[] encode() {
        return encodeJson("latitude", lat, "longitude", lng, "poi", poi, "imgUri", imgUri);
    }
}
