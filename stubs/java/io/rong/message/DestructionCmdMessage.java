package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's burn command: tells the other side which messages (by uid) were read
 * and are to be destroyed. Sent only, never stored.
 */
@MessageTag(value = "RC:BurnCmdMsg", flag = MessageTag.NONE)
public class DestructionCmdMessage extends MessageContent {

    private final List<String> burnMessageUIds = new ArrayList<>();

    public List<String> getBurnMessageUIds() {
        return burnMessageUIds;
    }

    @Override
    public byte[] encode() {
        return encodeJson("burnMessageUIds", new JSONArray(burnMessageUIds));
    }
}
