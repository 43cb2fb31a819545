package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's user type change notice: the user became staff of the named
 * company (or left it).
 */
@MessageTag(value = "RCE:UserTypeChg", flag = MessageTag.NONE)
public class UserTypeChangedMessage extends MessageContent {
    private String userType;
    private String companyName;

    public static UserTypeChangedMessage obtain(String userType, String companyName) {
        UserTypeChangedMessage message = new UserTypeChangedMessage();
        message.userType = userType;
        message.companyName = companyName;
        return message;
    }

    public String getCompanyName() {
        return companyName;
    }

    @Override
    public byte[] encode() {
        return encodeJson("userType", userType, "companyName", companyName);
    }
}
