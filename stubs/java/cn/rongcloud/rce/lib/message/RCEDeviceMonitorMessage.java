package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's device management command: the administrator cleared the
 * app's data on this device or locked the device out.
 */
@MessageTag(value = "RCE:DevMonitor", flag = MessageTag.NONE)
public class RCEDeviceMonitorMessage extends MessageContent {

    public enum ActionType {
        CLEAR,
        LOCK;

        public int getValue() {
            return ordinal();
        }
    }

    private ActionType actionType;

    public static RCEDeviceMonitorMessage obtain(ActionType actionType) {
        RCEDeviceMonitorMessage message = new RCEDeviceMonitorMessage();
        message.actionType = actionType;
        return message;
    }

    public ActionType getActionType() {
        return actionType;
    }

    @Override
    public byte[] encode() {
        return encodeJson("actionType", actionType.getValue());
    }
}
