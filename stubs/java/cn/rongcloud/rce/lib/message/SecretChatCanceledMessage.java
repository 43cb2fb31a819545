package cn.rongcloud.rce.lib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the enterprise SDK's secret chat end notice: the user who closed the secret chat.
 */
@MessageTag(value = "RCE:SecretCancel", flag = MessageTag.ISPERSISTED)
public class SecretChatCanceledMessage extends MessageContent {
}
