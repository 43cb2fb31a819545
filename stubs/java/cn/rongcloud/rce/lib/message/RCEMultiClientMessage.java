package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's multi-client notice: the same user signed in on another
 * platform.
 */
@MessageTag(value = "RCE:MultiClient", flag = MessageTag.NONE)
public class RCEMultiClientMessage extends MessageContent {

    public enum PlatformType {
        PC,
        WEB;

        public int getValue() {
            return ordinal();
        }
    }

    private PlatformType platformType;

    public static RCEMultiClientMessage obtain(PlatformType platformType) {
        RCEMultiClientMessage message = new RCEMultiClientMessage();
        message.platformType = platformType;
        return message;
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    @Override
    public byte[] encode() {
        return encodeJson("platformType", platformType.getValue());
    }
}
