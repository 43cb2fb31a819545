package io.rong.imlib.model;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the IM SDK's message content base: the self-destruct settings, the sender's user
 * info a content may carry (nothing in this program attaches one), and the encoding of a content
 * to JSON bytes.
 */
public class MessageContent {

    private boolean destruct;
    private long destructTime;
    private UserInfo userInfo;

    public boolean isDestruct() {
        return destruct;
    }

    public void setDestruct(boolean destruct) {
        this.destruct = destruct;
    }

    /**
     * Seconds the message lives once its countdown starts; 0 means it does not self-destruct.
     */
    public long getDestructTime() {
        return destructTime;
    }

    public void setDestructTime(long destructTime) {
        this.destructTime = destructTime;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The object name from the class's MessageTag, or null for an untagged class.
     */
    public String getObjectName() {
        MessageTag tag = getClass().getAnnotation(MessageTag.class);
        return tag != null ? tag.value() : null;
    }

    /**
     * Encodes the content as JSON bytes. Subclasses with fields of their own override this and
     * call encodeJson with their key-value pairs.
     */
    public byte[] encode() {
        return encodeJson();
    }

    /**
     * Builds the JSON from alternating keys and values (null values are left out, other non-JSON
     * values such as Uri are written as strings) plus the destruct settings.
     */
    protected byte[] encodeJson(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                if (value != null && !(value instanceof Number || value instanceof Boolean
                        || value instanceof String || value instanceof JSONObject
                        || value instanceof org.json.JSONArray)) {
                    value = value.toString();
                }
                json.putOpt((String) keyValues[i], value);
            }
            if (destruct) {
                json.put("destructTime", destructTime);
            }
        } catch (JSONException e) {
            RLog.e("MessageContent", "encode failed: " + e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
